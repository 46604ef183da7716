/*
 * Full-screen colour flasher: each instance shows one of 20 background colours at random, then,
 * after Screen_Speed milliseconds, starts a fresh copy of itself and finishes, so the colours keep
 * changing. A pending restart is dropped in onStop and posted again in onRestart. Escape and back
 * stop the chain, reset the delay to 2000 ms and, while ads are active, show a loaded
 * interstitial. When the static stop flag is set at creation, it is cleared and no restart is
 * scheduled.
 */
package hkd.psychedelic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Main3Activity extends AppCompatActivity {

    Button Escape_Btn;
    Handler handler;
    private SharedPreferences pref;
    LinearLayout layout;
    private InterstitialAd mInterstitialAd;
    private String st;
    private float ft;
    private InterstitialAd Interstitial;
    /**
     * Delay in milliseconds before the next colour; Main2Activity's slider writes it, and leaving
     * this screen resets it.
     */
    public static long Screen_Speed = 1000;


    private WindowManager.LayoutParams params;
    static boolean stop;
    /**
     * The pending restart. It is dropped when the screen stops (home, rotation) and posted again
     * when the screen comes back from home, so no copy starts in the background or twice.
     */
    private Runnable restart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        if(Main2Activity.status != 1){
            Interstitial = new InterstitialAd(this);
            Interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            AdRequest adRequest = new AdRequest.Builder().build();
            Interstitial.loadAd(adRequest);
        }

        Escape_Btn = findViewById(R.id.Escape_Btn);
        Escape_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pending messages are dropped before finishing so that no new copy starts after
                // the exit.
                handler.removeMessages(0);
                stop = false;

                // Later screens start at 2000 ms until the slider is moved again.
                Screen_Speed = 2000;
                finish();

                // Shown after finish, so the ad appears above the returning screen.
                if(Main2Activity.status != 1){
                    if(Interstitial.isLoaded()){
                        Interstitial.show();
                    }
                }
            }
        });

        getSupportActionBar().hide();

        // The colour fills the whole display, and the screen stays awake during the show.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LinearLayout layout = findViewById(R.id.LinearLayout2);

        // Math.random()*20+1 lies in [1, 21), and the cast truncates it to 1..20, so exactly one
        // branch below matches.
        int size = (int) (Math.random()*20+1);

        if(size == 1){
            layout.setBackgroundResource(R.color.color1);
        }else if(size ==2){
            layout.setBackgroundResource(R.color.color2);
        }else if(size ==3){
            layout.setBackgroundResource(R.color.color3);
        }else if(size ==4){
            layout.setBackgroundResource(R.color.color4);
        }else if(size ==5){
            layout.setBackgroundResource(R.color.color5);
        }else if(size ==6){
            layout.setBackgroundResource(R.color.color6);
        }else if(size ==7){
            layout.setBackgroundResource(R.color.color7);
        }else if(size ==8){
            layout.setBackgroundResource(R.color.color8);
        }else if(size ==9){
            layout.setBackgroundResource(R.color.color9);
        }else if(size ==10){
            layout.setBackgroundResource(R.color.color10);
        }else if(size ==11){
            layout.setBackgroundResource(R.color.color11);
        }else if(size ==12){
            layout.setBackgroundResource(R.color.color12);
        }else if(size ==13){
            layout.setBackgroundResource(R.color.color13);
        }else if(size ==14){
            layout.setBackgroundResource(R.color.color14);
        }else if(size ==15){
            layout.setBackgroundResource(R.color.color15);
        }else if(size ==16){
            layout.setBackgroundResource(R.color.color16);
        }else if(size ==17){
            layout.setBackgroundResource(R.color.color17);
        }else if(size ==18){
            layout.setBackgroundResource(R.color.color18);
        }else if(size ==19){
            layout.setBackgroundResource(R.color.color19);
        }else if(size ==20){
            layout.setBackgroundResource(R.color.color20);
        }


        handler = new Handler();

        if(stop){
            handler.removeMessages(0);
            stop = false;
        } else{
            // The new copy is started before this one finishes, so each colour change replaces the
            // screen with a fresh instance that picks its own colour.
            handler.postDelayed(restart = new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(Main3Activity.this, Main3Activity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.not_move_activity, R.anim.not_move_activity);
                    finish();
                }
            }, Screen_Speed);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(restart);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(restart != null){
            // Returning from the background waits a full Screen_Speed again before the next
            // colour.
            handler.postDelayed(restart, Screen_Speed);
        }
    }

    @Override
    public void onBackPressed() {
        handler.removeMessages(0);
        stop = false;

        overridePendingTransition(R.anim.not_move_activity, R.anim.not_move_activity);

        // The delay is reset here as well, so the back key and the escape button leave the same
        // state.
        Screen_Speed = 2000;
        finish();

        if(Main2Activity.status != 1) {
            if (Interstitial.isLoaded()) {
                Interstitial.show();
            }
        }
    }
}
