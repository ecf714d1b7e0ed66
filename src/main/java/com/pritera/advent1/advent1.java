/*
 * Shows a 25-door advent calendar on a background the user can drag. A render thread draws each
 * frame into a fixed 480x800 off-screen bitmap and then scales it to the screen. onCreate loads
 * one picture per door and places the doors on a grid. It then either restores positions and
 * states from shared preferences or, on first run, shuffles the positions. onResume and onPause
 * start and stop the Panel's thread, and pause saves door data first. Touches either pan the
 * background or, on a tap, move a door through closed, picture and enlarged states when the date
 * allows.
 */
package com.pritera.advent1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Random;

public class advent1 extends Activity
{
    /**
     * Name of the preferences file. It holds keys "xpos"+i, "ypos"+i and "state"+i for each door,
     * plus the "ar" flag that marks saved data.
     */
    public static final String PREFS_NAME = "advent1";
    private int days=25;
    private Panel _panel;
    RelativeLayout rl;
    private AdView ad;
    private InterstitialAd interstitial;
    private doors[] _doors = new doors[days];
    Random rand = new Random();
    private int picSize = 170;
    private boolean alreadyRun = false;
    /**
     * While false, onCreate builds the banner and interstitial ads. When true, both ad fields stay
     * null.
     */
    static boolean proVersion = false; //determines if to show ads For Pro Version set to True
    private boolean amazonVersion = false;

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        rl = new RelativeLayout(this);

        //**********Admob Ads********************

		RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
		 // The panel is added to the layout before the banner, so the banner sits on top of it,
		 // aligned to the parent's right edge.
		 adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        _panel = new Panel(this);
        rl.addView(_panel);
        
        if(!proVersion)
        {
        ad = new AdView(this);
        ad.setAdSize(AdSize.SMART_BANNER);
        ad.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad.setVisibility(View.GONE);
                
               ad.setVisibility(View.VISIBLE);
			   
            }
		});
		
		// Request for Ads
	AdRequest adRequest = new AdRequest.Builder().build();

	// Load ads into Banner Ads
	ad.loadAd(adRequest);
	
        rl.addView(ad, adParams);
        //instantiate the instersitial ad
        interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
          AdRequest adRequest2 = new AdRequest.Builder().build();
          interstitial.setAdListener(new AdListener() {
          
            @Override
            
            public void onAdClosed() {
               
               // Each time the interstitial is closed, a fresh request loads the next one.
               AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }

            
         });

          interstitial.loadAd(adRequest2);
	
        }
        //*********************************************************//
        for(int x=0;x<days;x++)
        {
            _doors[x] = new doors();
            // Door i takes its picture from the drawable named "pic"+i, so pic0 through pic24 are
            // looked up by name.
            _doors[x].pic = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("drawable/pic"+x, null, getPackageName()));
            _doors[x].state = 0;
            // Lays out a 5x5 grid in background coordinates, with odd indices pushed 40 further
            // right. Door 7, for example, gets x = 2*330+210+40 = 910 and y = 1*270+200 = 470.
            _doors[x].x = x%5 * 330+210 + (x%2 * 40);
            _doors[x].y = x/5 * 270 + 200;
            _doors[x].sourceRec = new Rect();
            _doors[x].destRec = new Rect();
            // sourceRec always covers the whole picture, so drawBitmap scales the full image into
            // whatever destRec holds.
            _doors[x].sourceRec.left = 0;
            _doors[x].sourceRec.top = 0;
            _doors[x].sourceRec.right = _doors[x].pic.getWidth();
            _doors[x].sourceRec.bottom = _doors[x].pic.getHeight();
        }
        // Restore preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // "ar" is written only by pause, so on a first launch the grid positions are shuffled
        // instead of restored.
        alreadyRun = settings.getBoolean("ar", false);
                
        if(alreadyRun)
        {
            for(int x=0;x<days;x++)
            {
                // The fallback values are used only when a key is missing despite "ar" being set.
                _doors[x].x = settings.getInt("xpos"+x,x);
                _doors[x].y = settings.getInt("ypos"+x,x);
                _doors[x].state = settings.getInt("state"+x,x);
                Calendar check1 = Calendar.getInstance();
                // In December, a restored door whose number x+1 is later than today's day of month
                // is forced back to closed. On December 5th, doors 6 to 25 reset.
                if((check1.get(Calendar.MONTH)+1)==12 && (check1.get(Calendar.DAY_OF_MONTH)<(x+1)))
                    _doors[x].state=0;
            }
        }
        else
        {
            // Twenty random swaps of grid positions. When both indices match, that swap changes
            // nothing.
            for(int x=0;x<20;x++)
            {
                int one = rand.nextInt(days);
                int two = rand.nextInt(days);
                int tempx = _doors[one].x;
                int tempy = _doors[one].y;
                _doors[one].x = _doors[two].x;
                _doors[one].y = _doors[two].y;
                _doors[two].x = tempx;
                _doors[two].y = tempy;
            }
        }
        setContentView(rl);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Starts a new render thread each time, because a finished Thread cannot be started again.
        _panel.resume();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Saves door data and then blocks until the render thread stops.
        _panel.pause();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the sound pool loaded in the Panel constructor.
        _panel.soundPool.release();
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    public void noNetwork()
    {
        // Shown when starting a store intent throws. The OK button only dismisses the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("No Network");
        alertDialogBuilder.setMessage("Sorry cannot compete action, no internet access at this time.");
        alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1){}});
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Data for one door. x and y are the door's center in background coordinates. state is 0 for
     * closed with its number shown, 1 for the picture in the small box, and 2 for an enlarged
     * picture. destRec is rewritten on every frame and reused by onTouchEvent for hit testing.
     */
    class doors
    {
        private Bitmap pic;
        int x;
        int y;
        int state;
        Rect sourceRec = new Rect();
        Rect destRec = new Rect();
        public doors(){}
    }
    class Panel extends SurfaceView implements Runnable, SurfaceHolder.Callback
    {
        volatile boolean running = false;
        private Paint paint = new Paint();                
        private Rect fromrec = new Rect();
        private Rect torec = new Rect();
        private Bitmap backPic = BitmapFactory.decodeResource(getResources(), R.drawable.backpic);  
        private Bitmap bottPic1 = BitmapFactory.decodeResource(getResources(), R.drawable.bottom1);
        /**
         * bigX and bigY are the committed background offset in frame coordinates. moveX and moveY
         * hold the current drag, which is added to them only on ACTION_UP.
         */
        private int bigX = -125;
        private int bigY = -350;
        private int moveX = 0;
        private int moveY = 0;
        /**
         * Frame coordinates of the last press. They are overwritten on release with the tap point.
         */
        private int downX;
        private int downY;
        /**
         * The size of the drag on each axis, used on release to tell a tap from a drag.
         */
        private int absMoveX;
        private int absMoveY;
          Calendar c = Calendar.getInstance();
        float scaleX;
        float scaleY;
        private Thread _thread;
        /**
         * Every layout number in this class is in this 480x800 space, whatever the screen size.
         */
        private Bitmap frame1 = Bitmap.createBitmap(480,800,Bitmap.Config.ARGB_8888);
        private Canvas canvas1;
        SurfaceHolder holder;
        int tinkle;
        int dud;
        //Sound Commands
        SoundPool soundPool;
        
        public Panel(Context context)
        {
            super(context);
            fromrec.left = 1;
            fromrec.top = 1;
            fromrec.right = frame1.getWidth();
            fromrec.bottom = frame1.getHeight();
            torec.left = 1;
            torec.top = 1;
            torec.right = context.getResources().getDisplayMetrics().widthPixels;
            torec.bottom = context.getResources().getDisplayMetrics().heightPixels;
            // Converts screen pixels into frame pixels. On a 1080x1920 display, scaleX is about
            // 0.444, so a touch at x=1080 maps to 480.
            scaleX = (float)frame1.getWidth()/context.getResources().getDisplayMetrics().widthPixels;
            scaleY = (float)frame1.getHeight()/getResources().getDisplayMetrics().heightPixels;
            canvas1 = new Canvas(frame1);
            paint.setStrokeWidth(3);
            paint.setTextSize(40);
            paint.setColor(Color.CYAN);
            // Up to 20 sounds can play at once. The IDs returned by load are what play takes
            // later.
            soundPool = new SoundPool(20,AudioManager.STREAM_MUSIC,0);

            tinkle = soundPool.load(context, R.raw.tinkle, 0);
            dud = soundPool.load(context, R.raw.dud, 0);
            
            holder = getHolder();
            System.gc();
            _thread = new Thread(this);
            setFocusable(true);
        }
        public void run()
        {
            while(running)
            {
                // When the surface is not valid, the loop spins without drawing until it becomes
                // valid or running is cleared.
                if(_panel.holder.getSurface().isValid())
                {
                Canvas canvas = null;
                try{ //prevent crash when closing screen while its locked canvas
                    canvas = holder.lockCanvas(null);
                    synchronized(holder)
                    {                                                    
                        _panel.onDraw(canvas);
                    }
                }
                catch(Exception e){e.printStackTrace();}
                finally{if(canvas!=null){holder.unlockCanvasAndPost(canvas);}}
            }
        }}
        public void resume()
        {
            // running must be set before start, or run would see false and return at once.
            running = true;
            _thread = new Thread(this);
            _thread.start();
        }
        public void pause()
        {
            //Save Coords on pause
            try
            {
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                for(int x=0;x<days;x++)
                {
                    editor.putInt("xpos"+x, _doors[x].x);
                    editor.putInt("ypos"+x, _doors[x].y);
                    editor.putInt("state"+x, _doors[x].state);
                    
                }
                editor.putBoolean("ar", true);
                // commit writes the preferences synchronously, before the thread is stopped below.
                editor.commit();
            }
            catch(Exception e)
            {
            }
            boolean retry = true;
            // Clearing running lets the run loop end. join is then retried until it finishes
            // without being interrupted.
            running = false;
            while(retry)
            {
                try{_thread.join();retry=false;}catch(InterruptedException e){}
            }
        }      
        public boolean onTouchEvent(MotionEvent event)
        {
            // Each touch event waits about 16 ms before it is handled.
            try {Thread.sleep(16);} 
            catch (InterruptedException e) 
            {
                
            }
            // Touches take the same lock as the draw thread, so a frame never sees half a pan update.
            synchronized(holder)
            {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Stores the press point in frame coordinates, so later rectangle checks against
                // destRec use the same space.
                downX = (int)(event.getX()*scaleX);
                downY = (int)(event.getY()*scaleY);
                
            }
            else if(event.getAction() == MotionEvent.ACTION_MOVE)
            {
                moveX = (int)(event.getX()*scaleX) - downX;
                absMoveX = Math.abs(moveX);
                // Stops the background's left edge from moving right of the frame's left edge.
                // With bigX = -125, a drag of +200 is cut to +125.
                if((bigX)+moveX >0)
                    moveX=-bigX;
                // Keeps bigX+moveX at or above -1320. With bigX = -125, a drag of -1300 gives
                // -1905 < -1800, so moveX becomes -1800-(-605) = -1195 and the sum lands at -1320.
                if((bigX)-480+moveX < -1800)
                {
                    moveX = -1800-(bigX-480);
                }
                moveY = (int)(event.getY()*scaleY) - downY;
                absMoveY = Math.abs(moveY);
                if((bigY)+moveY >0)
                    moveY=-bigY;
                // The vertical limit keeps bigY+moveY at or above -640. Starting from bigY = -350,
                // any drag beyond -290 is clamped to -290.
                if((bigY)-800+moveY < -1440)
                {
                    moveY = -1440-(bigY-800);
                }
                
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                downX = (int)(event.getX()*scaleX);
                downY = (int)(event.getY()*scaleY);
                //Only a tap, not a drag
                if(absMoveX<=10 && absMoveY <=10)
                {
                    //show more games button - amazon version opens the Amazon store listing
                	if(downX>405 && downY>725)
                {
                    if(amazonVersion==true)
                    {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+getBaseContext().getPackageName()+"&showAll=1"));
                        startActivity(intent);
                    } 
                    catch (Exception e) 
                    {
                        noNetwork();
                    }     
                	}
                    else
                    {
                    	try
                    	{
                    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=sampledeveloper"));
                    		startActivity(intent);
                    	}
                    	catch(Exception e)
                    	{
                    		noNetwork();
                    	}
                    }
                    
                }
                    // Hit tests use the rectangles from the last drawn frame, so a door in state 2
                    // responds over its enlarged area.
                    for(int x=0;x<days;x++)
                    {
                        if(_doors[x].destRec.contains(downX, downY))
                        {
                        	c = Calendar.getInstance();
                        	// Door 1 (x == 0) is never gated. In October and November every other
                        	// door is locked. In December, door x+1 is locked while x >= today's
                        	// date: on December 5th, door 6 (x=5) is refused and door 5 opens. In
                        	// any other month, all doors open.
                        	if(x> 0 && (((c.get(Calendar.MONTH) + 1) == 10) || ((c.get(Calendar.MONTH) + 1) == 11 ) ||((c.get(Calendar.MONTH) + 1) == 12 && x >= c.get(Calendar.DATE))))
                        	{
                        		//Too early to open - play negative
                        		soundPool.play(dud,1,1,0,0,1);
                        		// The message names the door's own day number, x+1.
                        		Toast.makeText(getApplicationContext() ,"Sorry, cannot open this door until December " + (x+1),Toast.LENGTH_LONG).show();
                        	}
                        	else //Door can Open Today
                        	{
	                            // Each tap moves the door from closed to picture, then to enlarged
	                            // picture, then back to closed. Only the first step plays the
	                            // tinkle sound.
	                            switch(_doors[x].state)
	                            {
	                                case 0:
	                                    soundPool.play(tinkle,1,1,0,0,1);
	                                    _doors[x].state=1;
	                                    break;
	                                case 1:
	                                    _doors[x].state=2;
	                                    break;
	                                case 2:
	                                    //closing door
	                                    _doors[x].state=0;
	                                    break;
	                            }
	                            System.gc();
                            }
                        }
                    }
                }
                // Commits the clamped drag into the background offset and clears the drag, so
                // panning persists between gestures.
                bigX = bigX+moveX;
                bigY = bigY+moveY;
                moveX=0;
                moveY=0;
                absMoveX=0;
                absMoveY=0;
            }
            }
            return true;
        }
        public void onDraw(Canvas canvas)
        {
            paint.setTextSize(40);
            canvas1.drawColor(Color.BLACK);
            canvas1.drawBitmap(backPic, bigX+moveX,bigY+moveY,null);
            for(int x=0;x<days;x++)
            {
                // The door is a picSize square, 170 frame pixels on a side, centered on its
                // position plus the current pan and drag.
                _doors[x].destRec.left = bigX+_doors[x].x+moveX-(picSize/2);
                _doors[x].destRec.right = bigX+_doors[x].x+moveX+(picSize/2);
                _doors[x].destRec.top = bigY+_doors[x].y+moveY-(picSize/2);
                _doors[x].destRec.bottom = bigY+_doors[x].y+moveY+(picSize/2);
                if(_doors[x].state==0)
                {
                    // The offsets of -15 and +10 place the number near the middle of the box at
                    // text size 40.
                    canvas1.drawText(""+(x+1),bigX+_doors[x].x+moveX-15,bigY+_doors[x].y+moveY+10,paint);
                }
                canvas1.drawLine(_doors[x].destRec.left,_doors[x].destRec.top,_doors[x].destRec.right,_doors[x].destRec.top, paint);
                canvas1.drawLine(_doors[x].destRec.right,_doors[x].destRec.top,_doors[x].destRec.right,_doors[x].destRec.bottom, paint);
                canvas1.drawLine(_doors[x].destRec.right,_doors[x].destRec.bottom,_doors[x].destRec.left,_doors[x].destRec.bottom, paint);
                canvas1.drawLine(_doors[x].destRec.left,_doors[x].destRec.bottom,_doors[x].destRec.left,_doors[x].destRec.top, paint);
                if(_doors[x].state==1)
                    canvas1.drawBitmap(_doors[x].pic,_doors[x].sourceRec, _doors[x].destRec, paint);
                if(_doors[x].state==2)
                {
                    // An enlarged door doubles its box to 340 pixels on a side around the same
                    // center. Because it is drawn in index order, later doors can cover it.
                    _doors[x].destRec.left = bigX+_doors[x].x+moveX-picSize;
                    _doors[x].destRec.right = bigX+_doors[x].x+moveX+picSize;
                    _doors[x].destRec.top = bigY+_doors[x].y+moveY-picSize;
                    _doors[x].destRec.bottom = bigY+_doors[x].y+moveY+picSize;
                    canvas1.drawBitmap(_doors[x].pic,_doors[x].sourceRec, _doors[x].destRec, paint);
                    canvas1.drawLine(_doors[x].destRec.left,_doors[x].destRec.top,_doors[x].destRec.right,_doors[x].destRec.top, paint);
                    canvas1.drawLine(_doors[x].destRec.right,_doors[x].destRec.top,_doors[x].destRec.right,_doors[x].destRec.bottom, paint);
                    canvas1.drawLine(_doors[x].destRec.right,_doors[x].destRec.bottom,_doors[x].destRec.left,_doors[x].destRec.bottom, paint);
                    canvas1.drawLine(_doors[x].destRec.left,_doors[x].destRec.bottom,_doors[x].destRec.left,_doors[x].destRec.top, paint);
                }
            }
            // This is the tap zone that onTouchEvent checks for the store link. The two labels are
            // drawn just to its left at a smaller text size.
            canvas1.drawBitmap(bottPic1, 405,725,null);
            paint.setTextSize(24);
            canvas1.drawText("More", 340,770, paint);
            canvas1.drawText("Games", 330,795, paint);
            // Scales the whole off-screen frame onto the display rectangle measured in the
            // constructor.
            canvas.drawBitmap(frame1,fromrec,torec,null);
            System.gc();
        }
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            
        }
        public void surfaceCreated(SurfaceHolder holder)
        {
        }
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            
        }
    }
}
