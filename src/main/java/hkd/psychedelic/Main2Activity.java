/*
 * Main screen of the app: at each creation it compares a stored expiry time in epoch seconds with
 * the current time to decide whether ads load, and a completed rewarded video pushes that expiry
 * one day ahead. A flash button runs a torch strobe on a background thread, and a slider sets its
 * phase length. A second slider writes the colour-change delay straight into Main3Activity's
 * static Screen_Speed. The static status field is read by Main3Activity to decide whether its
 * interstitial is shown.
 */
package hkd.psychedelic;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class Main2Activity extends AppCompatActivity {

    /**
     * 1 while an ad-free period is running, 0 otherwise; static so that Main3Activity reads the
     * same value.
     */
    public static int status;

    private String appPackageName;

    private static final int CAMERA_REQUEST = 50;

    /**
     * Loop flag read by flashLighton; a second tap or onDestroy clears it, and a new strobe sets
     * it again.
     */
    private boolean Flash_bl = true;

    Button NotAd_Btn;
    Button Share_Btn;
    Button Flash_Btn;
    Button Screen_mode_Btn;

    SeekBar Flash_seekBar;
    SeekBar Screen_seekBar;

    boolean hasCameraFlash;

    /**
     * True means the next tap starts the strobe. The tap that starts it sets it to false.
     */
    private boolean Status = true;

    /**
     * The latest strobe thread. An older one still finishing its cycle sees it changed and ends.
     */
    private volatile Thread Flash_thread;

    /**
     * Milliseconds each torch phase lasts, so one on-off cycle takes twice this; the default of
     * 1000 matches the slider's zero case.
     */
    private long Flash_seekBar_Size = 1000;
    /**
     * Milliseconds each screen colour lasts; the default of 2000 matches both the slider's zero
     * case and Main3Activity's reset value.
     */
    private long Screen_seekBar_Size = 2000;


    private InterstitialAd Interstitial;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // The stored value is an expiry in epoch seconds, and an unset key reads as 0. With a
        // stored 1000 and a current time of 900, status becomes 1; at a current time of 1000 or
        // later, the key is reset to 0 and status becomes 0.
        Long currentTime = System.currentTimeMillis()/1000;
        if(getPreferences() <= currentTime){
            savePreferences((long)0);
            status = 0;
        }else{
            status = 1;
        }

        // Interstitials load only outside an ad-free period, so every later use of Interstitial
        // sits behind the same status check.
        if(status !=1) {
            Interstitial = new InterstitialAd(this);
            Interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            AdRequest adRequest_interstitial = new AdRequest.Builder().build();
            Interstitial.loadAd(adRequest_interstitial);
        }

        if(status !=1) {
            //    여기서하는 로드는 첫번째 아래쪽 광고
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

//            두번째로 하나더 진행
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
            AdRequest adRequest1 = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest1);

            // Dismissing this interstitial ends the activity as well.
            mInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                }
            });
        }

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~3333333333");

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {


            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {

                // The new expiry is now plus 86400 seconds; status changes at once, so later flash
                // taps and new Main3Activity screens skip their interstitials.
                Long currentTime = System.currentTimeMillis()/1000;
                savePreferences(currentTime + 24*60*60);
                                        /*1분이 60초이고 1시간이 60*60초 1일이 24*60*60초*/
                status = 1;
            }
        });
        // Loading starts here so that the dialog's YES button can check isLoaded and show the
        // video.
        loadRewardedVideoAd();

        Share_Btn = findViewById(R.id.Share);
        Share_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent msg = new Intent(Intent.ACTION_SEND);

                msg.setType("text/plain");

                // The shared text is the store listing link built from this app's package name.
                appPackageName = getPackageName();
                msg.putExtra(Intent.EXTRA_TEXT, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName).toString());

                Intent chooser = Intent.createChooser(msg, "친구에게 공유하기");
                startActivity(chooser);
            }
        });

        // Requested on every creation with CAMERA_REQUEST as the request code; hasCameraFlash
        // below is read from the device features, not from the user's answer.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_REQUEST);
        hasCameraFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        Flash_seekBar = findViewById(R.id.Flash_seekBar);
        Flash_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // A progress value p gives 2000/p ms per phase with integer division: p=1 gives
                // 2000, p=3 gives 666, p=4 gives 500. Progress 0 would divide by zero, so it falls
                // back to 1000.
                if(progress != 0){
                    Flash_seekBar_Size = 2000/progress;
                }else{
                    Flash_seekBar_Size = 1000;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        Screen_seekBar = findViewById(R.id.Screen_seekBar);
        Screen_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                // Same scheme scaled by ten: p=10 gives 2000 ms and p=40 gives 500 ms, with 2000
                // for 0. The value is copied at once, so the next Main3Activity screen uses it.
                if(progress != 0){
                    Screen_seekBar_Size = 20000/progress;
                    Main3Activity.Screen_Speed = Screen_seekBar_Size;
                }else{
                    Screen_seekBar_Size = 2000;
                    Main3Activity.Screen_Speed = Screen_seekBar_Size;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        NotAd_Btn = findViewById(R.id.NotAd);
        NotAd_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog.Builder dialog = new AlertDialog.Builder(Main2Activity.this);

                dialog.setTitle("Ad Removal for 1day");
                dialog.setMessage("If you watch an advertisement video, all advertisements are removed during the day.");

                dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // When the video hasn't finished loading, only a toast appears and the
                        // dialog closes.
                        if(mRewardedVideoAd.isLoaded()){
                            mRewardedVideoAd.show();
                        }else{
                            Toast.makeText(getApplicationContext(),"Please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        });


        Flash_Btn = findViewById(R.id.Flash_Btn);

        Screen_mode_Btn = findViewById(R.id.Screen_mode);

        Screen_mode_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Main2Activity.this, Main3Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.not_move_activity, R.anim.not_move_activity);

            }
        });

        Flash_Btn.setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {


                // While ads are active, a loaded interstitial appears on every tap, whether the
                // tap starts the strobe or stops it.
                if(status !=1) {
                    if (Interstitial.isLoaded()) {
                        Interstitial.show();
                    }
                }

                // This handler starts or stops the strobe and sets Status itself, so a second tap
                // stops the strobe even before its thread runs. Without a flash, or before API 23
                // (setTorchMode), a tap starts nothing.
                if (Status && hasCameraFlash && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Status = false;
                    Flash_bl = true;
                    Flash_Btn.setText("Flash Off");
                    Thread t = new Thread(new Runnable() {

                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void run() {
                            flashLighton();
                        }
                    });
                    // Set before start, so the thread's first loop check already sees itself as
                    // the current strobe.
                    Flash_thread = t;
                    t.start();
                } else {

                    // Also reached when the device has no flash or runs below API 23; the tap then
                    // only resets the label and Status.
                    Flash_Btn.setText("Flash On");
                    Flash_bl = false;
                    Status = true;

                }
            }
        });
    }

    /**
     * Switches the torch of the first listed camera on and off until Flash_bl is cleared, a newer
     * strobe thread takes over, or the torch can't be switched (camera busy, no flash unit).
     * setTorchMode needs API 23. Flash_seekBar_Size is read every cycle, so a slider change
     * applies from the next phase.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void flashLighton() {

        // Stop requests are checked only here, so a running strobe finishes its current on-off
        // pair and ends with the torch off. With Flash_seekBar_Size 500, each pass keeps the torch
        // on 500 ms and then off 500 ms.
        while(Flash_bl && Flash_thread == Thread.currentThread()){
            CameraManager Flash_camera_manager = (CameraManager) getSystemService(CAMERA_SERVICE);
            try {
                // The first listed camera is used on every pass.
                String cameraId = Flash_camera_manager.getCameraIdList()[0];
                Flash_camera_manager.setTorchMode(cameraId, true);
                Thread.sleep(Flash_seekBar_Size);

                Flash_camera_manager.setTorchMode(cameraId, false);
                Thread.sleep(Flash_seekBar_Size);

            } catch (CameraAccessException | IllegalArgumentException e) {
                // Camera errors end the strobe.
                break;
            } catch (InterruptedException e) {
                // An interrupt only cuts one sleep short, and the loop goes on.
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the torch of the first listed camera off once; a CameraAccessException is ignored.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void flashLightoff() {
        CameraManager Flash_camera_manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        String cameraId = null;
        try {
            cameraId = Flash_camera_manager.getCameraIdList()[0];
            Flash_camera_manager.setTorchMode(cameraId, false);
        } catch (CameraAccessException e) {

        }
    }

    /**
     * A strobe left running by a destroyed screen, as after a rotation, could not be stopped from
     * the new one, so it ends here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag instead of interrupting lets the loop finish its current cycle with
        // the torch off.
        Flash_bl = false;
    }

    @Override
    public void onBackPressed() {
        // Back shows the rating dialog instead of leaving directly.
        Show();
    }

    public void Show() {
        AlertDialog.Builder show = new AlertDialog.Builder(this);

        show.setTitle("Thank you for using. ^^");
        show.setMessage("Rating / review is a great help for developers. \n" +
                "Yes : Move to rating ^^ No : Exit ㅠㅠ");

        show.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                appPackageName = getPackageName();

                try {
                    // Tries the market: scheme first and falls back to the web page when no app
                    // can open it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });

        show.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                // Killing the process after finish ends the whole app, including any strobe thread
                // still sleeping.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        show.show();
    }

    private void loadRewardedVideoAd(){
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/4444444444", new AdRequest.Builder().build());
    }


//    일단위로 광고삭제의 설정을 위한 코드
    private long getPreferences(){
        SharedPreferences pref = getSharedPreferences("reward",0);
        return pref.getLong("reward_result",0);
    }
    private void savePreferences(long time){
        SharedPreferences pref = getSharedPreferences("reward",0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("reward_result",time);
        // commit writes synchronously, so the new expiry is stored before the caller goes on to
        // change status.
        editor.commit();
    }

}
