/*
 * Shows the splash layout and slides the logo and the rules block in with the translate animation.
 * After DURACION_SPLASH milliseconds it opens Main and finishes itself.
 */
package lorverio.cuandollega.smpnuevedejulio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SplashScreenActivity extends Activity {
    private final int DURACION_SPLASH = 2000; // 2 segundos

    /**
     * Created on the UI thread, so the delayed Runnable runs on that thread. onDestroy clears it
     * through this same handler.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);

        StartAnimations();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Cuando pasen los 2 segundos, pasamos a la Actividad principal

                Intent intent = new Intent(SplashScreenActivity.this, Main.class);

                SplashScreenActivity.this.startActivity(intent);

                // Finishing removes the splash from the back stack, so Back in Main does not
                // return here.
                finish();
            }
        }, DURACION_SPLASH);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the 2 seconds cancels the opening of Main.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * One Animation instance drives both views, so the logo and the rules block move in step.
     * reset and clearAnimation make each start from the beginning.
     */
    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView logo = (ImageView) findViewById(R.id.logo);
        LinearLayout normas = (LinearLayout) findViewById(R.id.linearLayoutNormas);
        logo.clearAnimation();
        logo.startAnimation(anim);
        normas.clearAnimation();
        normas.startAnimation(anim);

    }
}
