/*
 * Entry activity that sets its start layout, records whether the platform API level is 11 or
 * higher, then starts SpinzizzleActivity and finishes at once. It also holds several launch gates
 * that onCreate itself never calls. A timed loading dialog reaches the game through a handler
 * after two seconds. A vendor protection manager or verifier reports a result code that showDlg
 * maps to a message. A network check followed by an asynchronous license check ends either in
 * onStartActivity or in a dialog that kills the process.
 */
package com.lorvenor.spinzizzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.kt.olleh.potection.ProtectionService;
import com.zenretec.ads.R;
import com.skt.arm.ArmListener;
import com.skt.arm.ArmManager;

import java.util.Timer;
import java.util.TimerTask;

public class DrmApp extends Activity implements ArmListener {

	/**
	 * Compile-time switches for the protection paths; all are false here, and onCreate does not
	 * consult any of them.
	 */
	public static final boolean _KT_DRM = false;
    public static final boolean _LG_DRM = false;
    public static final boolean _SK_DRM = false;
    
    public static final boolean _GOOGLE_DRM = false;

	/**
	 * Codes stored in lvlResult: 0 when a license is allowed, -1 from dontAllow, while network
	 * loss and application errors store -5 directly.
	 */
	static final int _LVL_NETWORK_FAIL = -1;
	static final int _LVL_SUCCESS = 0;
	
	private ArmManager arm;
	/**
	 * Application identifier passed to ARM_Plugin_ExecuteARM in runArmService.
	 */
	private String AID = "YOUR_APPLICATION_ID";//Application ID
	
	/**
	 * Returns the running platform's API level, which onCreate compares against 11.
	 */
	private int verCheck(){
		return Build.VERSION.SDK_INT;
	}
	
    Context ct;
    /**
     * Set by onCreate when the API level is 11 or higher; a device on level 10, for example,
     * leaves it false.
     */
    public boolean bHoneyComb = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_start);

        ct = this;

                
        int sdkVersion = verCheck();
		if(sdkVersion>=11)bHoneyComb = true;
		
		// Launches the game and finishes right away, so this activity does not stay on the back
		// stack and none of the checks below run from here.
		Intent intent = new Intent(ct, SpinzizzleActivity.class);
		ct.startActivity(intent);
        finish();
    }

    //------------------------------------------------------------
    // Start frame loading.
    private ProgressDialog loagindDialog;
    /**
     * Shows a non-cancelable indeterminate progress dialog, then on a background thread schedules
     * a one-shot timer task for 2000 ms later; the task posts to handler, which dismisses the
     * dialog and launches the game.
     */
    void createThreadAndDialog() {
        loagindDialog = ProgressDialog.show(this, "Connecting", "Loading. Please wait...",true,false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                second = new TimerTask() {
                    @Override
                    public void run() {
                        // The timer fires on its own thread, so the dialog and activity work is
                        // forwarded through the handler instead of being done here.
                        handler.sendEmptyMessage(0);
                    }
                };

                Timer timer = new Timer();
                timer.schedule(second,2000);
            }
        });
        thread.start();
    }
    private TimerTask second;
    /**
     * Built during activity construction, so it runs on the thread that created the activity;
     * loagindDialog is assigned in createThreadAndDialog before the timer is scheduled, so it is
     * set when the message arrives.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            loagindDialog.dismiss();
            onStartActivity();
        }
    };

    /**
     * Creates the ARM manager, registers this activity as its listener and runs it with AID; any
     * exception is only printed.
     */
    private void runArmService(){
	    try { 
			arm = new ArmManager(this);
			arm.setArmListener(this);
			arm.ARM_Plugin_ExecuteARM(AID);
		} catch(Exception e){
			e.printStackTrace();
		}
    }

	/**
	 * Result callback from the ARM manager; it takes no action here.
	 */
	@Override
	public void onArmResult() {
	}

	private String Msg;
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the same non-cancelable alert for every id, showing whatever Msg holds at that
		// moment; OK finishes the activity.
		return new AlertDialog.Builder(DrmApp.this).setIcon(R.drawable.alert_dialog_icon).setMessage(Msg)
		.setCancelable(false)
		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	DrmApp.this.finish();
		    }
		}).setOnKeyListener( new DialogInterface.OnKeyListener(){
			// Consumes Menu, Search and Back, so the dialog closes only through its OK button;
			// other keys are left to default handling.
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean bRet = false;
				switch(keyCode)
               	{
               	case KeyEvent.KEYCODE_MENU:
               	case KeyEvent.KEYCODE_SEARCH:
               	case KeyEvent.KEYCODE_BACK:
                   	bRet = true;
                
               	default:
               		break;
               	}
				return bRet;
		
			}
		}).create();
	}


    @Override
    protected void onDestroy() {
		super.onDestroy();
	}
    /**
     * Shared exit path for the timer handler and an allowed license: start the game activity and
     * finish this one.
     */
    public void onStartActivity(){

        Intent intent = new Intent(ct, SpinzizzleActivity.class);
        ct.startActivity(intent);
        finish();
    }
    /**
     * Shows the text for a protection result code; Back kills the process outright, and OK kills
     * it for any nonzero code, so only code 0 lets the app keep running.
     */
    private void showDlg(int ret){
        String reslutText = getReslutText(ret);

        AlertDialog.Builder ab = new AlertDialog.Builder(this);		
        ab.setTitle("Initialize");
        ab.setMessage(reslutText);
        ab.setOnKeyListener( new DialogInterface.OnKeyListener(){
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean bRet = false;
                switch(keyCode)
                {
                case KeyEvent.KEYCODE_BACK:
                    bRet = true;
                    android.os.Process.killProcess(android.os.Process.myPid());
                default:
                    break;
                }
                return bRet;		
            }
        });
        ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(ret != 0)
                    android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        AlertDialog alertDlg = ab.create();
        alertDlg.show();		
    }
    /**
     * Maps the protection result codes 0 through -5 to fixed messages; any other code returns an
     * empty string, which showDlg would display as a blank message.
     */
    private String getReslutText(int reslutCode) {
        String text = "";
        switch (reslutCode) {
            case 0:
                text = "초기화 성공";
                break;
            case -1:
                text = "불법 복제 프로그램입니다.\n프로그램을 종료합니다.";
                break;
            case -4:
                text = "불법 복제 기능 초기화 중";
                break;
            case -3:
                text = "올레 마켓 설치 되지 않았습니다.\n프로그램을 종료합니다.";
                break;
            case -5:
                text = "알 수 없는 오류가 발생하였습니다.\n프로그램을 종료합니다.";
                break;
            case -2:
                text = "잘못된 컨텍스트입니다.\n프로그램을 종료합니다.";
                break;
            default:
                break;
        }
        return text;
    }

    /*** Verifies the app with the protection service; -5 on any failure. */
    private int verifyApp(Context context) {
        // The result starts at -5, and both handlers reset it to -5, so an Exception or any Error
        // thrown by the verifier reports the generic failure code.
        ProtectionService ps = ProtectionService.getProtection();
        int reslut = -5;
        try {
            reslut = ps.verifyApp(this);
        } catch (Exception e) {
            e.printStackTrace();
            reslut = -5;
        } catch (Throwable e) {
            e.printStackTrace();
            reslut = -5;
        }
        return reslut;
    }
    
	// Salt for the license cache obfuscator
	private static final byte[] SALT = new byte[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	// Key issued from Market used to verify
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final String TAG = "Spinzizzle";
	private Handler mHandler;

	// Google DRM.
	private LicenseChecker m_Checker;
	private LicenseCheckerCallback m_LicenseCheckerCallback;
	
	// Google.
	private int lvlResult;	
	private void checkLVL() {
		lvlResult = _LVL_SUCCESS;

		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifiAvail = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
		boolean isWifiConn = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		boolean isMobileAvail = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable();
		boolean isMobileConn = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
		String str = "WiFi\nAvail = "+isWifiAvail + "\nConn = " + isWifiConn + "\n"
					+ "Mobile\nAvail = "+isMobileAvail + "\nConn = " + isMobileConn + "\n";
		
		if(!isWifiConn && !isMobileConn){
			Log.d("debug", "==================>> NETWORK CONNECTION FAIL");
			lvlResult = -5;

            showDlgGoogle("네트워크 연결에 실패하였습니다.");
		}else{
    		// DRM code.
    		m_LicenseCheckerCallback = new MyLicenseCheckerCallback();
    		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    		String deviceId = tm.getDeviceId();
    		m_Checker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId))
    								, BASE64_PUBLIC_KEY);
    		// Call checkAccess method.
    		m_Checker.checkAccess(m_LicenseCheckerCallback);
		}
	}
	
	/*
	 * Only in case of Google DRM condition. 
	 * Shown when the license check fails; closes the app.
	 */
    private void showDlgGoogle(String reslutText){
        // Unlike showDlg, OK here always kills the process, because this dialog is used only for
        // failures.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Google");
        ab.setMessage(reslutText);
        ab.setOnKeyListener( new DialogInterface.OnKeyListener(){
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean bRet = false;
                switch(keyCode)
                {
                case KeyEvent.KEYCODE_BACK:
                    bRet = true;
                    android.os.Process.killProcess(android.os.Process.myPid());
                default:
                    break;
                }
                return bRet;
            }
        });
        ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                    android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        AlertDialog alertDlg = ab.create();
        alertDlg.show();
    }
    
    /**
     * Receives the license result: allow continues to the game, while dontAllow and
     * applicationError show the closing dialog.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback{
		@Override
		public void allow(int reason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			Log.d("debug", "License Authentication Success");
			
			lvlResult = _LVL_SUCCESS;

            onStartActivity();
		}

		@Override
		public void applicationError(int errorCode) {
			// Unlike the other two callbacks, this one does not check isFinishing before showing
			// its dialog.
			Log.d("debug", "License Authentication Error");
			lvlResult = -5;

            showDlgGoogle("알 수 없는 에러가 발생하였습니다.");
		}

		@Override
		public void dontAllow(int reason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			Log.d("debug", "License Authentication Fail");
			lvlResult = _LVL_NETWORK_FAIL;

            showDlgGoogle("불법 복제된 어플입니다.");
		}
	}

}
