/*
 * A splash screen that fades in the logo over 1.5 seconds and then opens OTP_Main. The shared flag
 * clsThreed.mMain is set to true during creation, before the animation ends.
 */
package tdb.otp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

public class frmSplash extends Activity {

    ImageView image;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frmsplash);

        this.image = (ImageView) findViewById(R.id.frmSplash_logo);

        // Alpha goes from fully transparent to opaque over 1500 ms.
        final Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1500);

        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The splash finishes itself after starting OTP_Main, so pressing Back on the main
                // screen does not return here.
                startActivity(new Intent(frmSplash.this, OTP_Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                frmSplash.this.finish();
            }
        });

        image.setAnimation(animation);
        clsThreed.mMain = true;
    }
}
