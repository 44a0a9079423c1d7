/*
 * Draws a live wallpaper of one or two loudspeakers that react to an audio spectrum, with an
 * optional expanding ring and a bar equalizer. The service only creates engines, and each engine
 * keeps its state in the outer service's fields. The engine reads the stored preferences into
 * those fields, and onEngineInit computes scale and layout, decodes the bitmaps and bakes the rims
 * into the background. While visible, draw reposts itself every 10 ms, and onDraw blits the
 * background, runs onCaptureAudio, then onScaleDraw, onWaveDraw and onEqDraw. A preference change
 * only sets pref_engine_reinit, so the next onDraw rebuilds everything before drawing.
 */
package com.brivetro.screenspeakerfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Random;

public class SpeakerService extends WallpaperService {

    /**
     * Name of the preferences file. The engine's listener, sharedPreferences and onThemeSet all
     * open it, so a theme written by onThemeSet comes back to the same listener.
     */
    public static final String PREFERENCES = C.NAME_PREFERENCES;
    
    public static final String EXTRA_FROM_ACTIVITY = "extra_from_activity";
    
    /**
     * Values of the integer parsed from PREF_SPEAKER_COUNT. The drawing code tests only for 0 and
     * 1 and treats every other value as the tweeter-and-speaker layout.
     */
    public static final int COMPOSITION_ONE_SPEAKER = 0;
    public static final int COMPOSITION_TWO_SPEAKERS = 1;
    public static final int COMPOSITION_TWEETER_AND_SPEAKER = 2;
    
    /**
     * Bar heights in dp, turned into pixels by multiplying by displayMetrics.density and rounding
     * up. For example, 25 dp at density 3.0 gives 75 px and 60 dp gives 180 px.
     */
    public static final int HEIGHT_BAR_BUTTONS_DP = 60;
    public static final int HEIGHT_BAR_STATUS_DP = 25;

    public static final int SIZE_SIDE_IMAGE_RESOURCE_SPEAKER_PX = 512;
    public static final int SIZE_SIDE_IMAGE_RESOURCE_TWEETER_PX = 360;
    
    public static final int SIZE_SIDE_IMAGE_RESOURCE_HOLDER_SPEAKER_PX = 700;
    public static final int SIZE_SIDE_IMAGE_RESOURCE_HOLDER_TWEETER_PX = 360;
    
    /**
     * Reference length of the short screen side for the artwork. compositionScale is the available
     * length divided by this, so a 1080 px wide portrait screen with one speaker scales every
     * speaker bitmap by 1.5.
     */
    public static final int SIZE_SIDE_IMAGE_FORMAT_MINIMAL_PX = 720;

    
    final String LOG = "loudspeaker()";
    
    /**
     * Keys in the preferences file. All keys except the boolean ones hold integers stored as
     * strings and are read with Integer.parseInt, so a non-numeric stored value throws
     * NumberFormatException inside onPreferencesInit.
     */
    public static final String PREF_BACKGROUND = "pref_background";
    public static final String PREF_SPEAKER_COUNT = "pref_speaker_count";
    public static final String PREF_SPEAKER = "pref_speaker";
    public static final String PREF_TWEETER = "pref_tweeter";
    public static final String PREF_SPEAKER_BAND = "pref_speaker_band";
    public static final String PREF_SPEAKER_FIGURATION = "pref_speaker_figuration";
    public static final String PREF_TWEETER_FIGURATION = "pref_tweeter_figuration";
    public static final String PREF_SPEAKER_WAVE = "pref_speaker_wave";
    public static final String PREF_SPEAKER_VIBRO = "pref_speaker_vibro";
    public static final String PREF_NO_MUSIC_ENABLE = "pref_no_music_enable";
    public static final String PREF_WAVE_COLOR = "pref_wave_color";
    public static final String PREF_BEQ = "pref_beq";
    public static final String PREF_BEQ_OPACITY = "pref_beq_opacity";
    public static final String PREF_BEQ_TOP = "pref_beq_top";
    public static final String PREF_BEQ_DASH = "pref_beq_dash";
    public static final String PREF_BEQ_TOP_SPEED = "pref_beq_top_speed";
    public static final String PREF_BEQ_TOP_COLOR = "pref_beq_top_color";
    public static final String PREF_BEQ_DASH_ENABLE = "pref_beq_dash_enable";
    public static final String PREF_BEQ_ARC = "pref_beq_arc";
    public static final String PREF_BEQ_ENABLE = "pref_beq_enable";
    public static final String PREF_THEME = "pref_theme";
    public static final String PREF_BEQ_NO_MUSIC_ENABLE = "pref_beq_no_music_enable";
    
    public static final String PREF_VERSION_CODE = "pref_version_code";
    
    /**
     * Working copies of the preferences. onPreferencesInit with fullInit overwrites all of them
     * except pref_theme and pref_beq_dash_enable. Its getter defaults then win over these
     * initializers, as with pref_beq_arc, which becomes false when unset, and
     * pref_beq_no_music_enable, which becomes true.
     */
    int pref_background;
    int pref_theme;
    int pref_speaker_count;
    int pref_speaker_figuration = 1;
    int pref_tweeter_figuration;
    boolean pref_speaker_wave = false;
    boolean pref_speaker_vibro = true;
    int pref_speaker;
    int pref_tweeter;
    boolean pref_no_music_enable = true;
    int pref_wave_color;
    int pref_beq;
    int pref_beq_dash;
    int pref_beq_top;
    int pref_beq_top_speed = 1;
    int pref_beq_top_color = 0;
    boolean pref_beq_dash_enable = true;
    boolean pref_beq_arc = true;
    int pref_speaker_band;
    int pref_beq_opacity;
    boolean pref_beq_enable;
    
    /**
     * Set by onPreferencesInit when a listener call changes a value, and checked at the start of
     * every onDraw. It is cleared as the last step of onEngineInit, so a change that arrives
     * during a rebuild can be lost only if it lands after that step.
     */
    boolean pref_engine_reinit = false;
    boolean pref_beq_no_music_enable = false;
    /**
     * Alpha 0 to 255 for the equalizer paint, derived from pref_beq_opacity, with index 0 giving
     * 255 and index 4 giving 50.
     */
    int pref_beq_opacity_value;
    
	/**
	 * Canvas geometry taken from the default display in onEngineInit. The wave centre, the
	 * one-speaker position and the equalizer baseline use these values, not the surface size.
	 */
	int height_statusbar;
	int height_buttons;
    int width_canvas = 720;
    int height_canvas = 1280;
    
    /**
     * Surface geometry that drives compositionScale and the tweeter-and-speaker layout.
     * onEngineInit fills these before it calls resourcesReload, which reads formatWidth,
     * formatHeight and formatPortretOriented.
     */
    int formatWidth;
    int formatHeight;
    int formatMinimalSideSize;
    int formatMaximalSideSize;
    boolean formatPortretOriented;
    int formatStatusBarHeight;
    int formatButtonsBarHeight;

    float layoutSpeakerX1;
    float layoutSpeakerX2;
    float layoutSpeakerY1;
    float layoutSpeakerY2;
    float layoutTweeterX;
    float layoutTweeterY;
    float layoutWaveX1;
    float layoutWaveX2;
    float layoutWaveY1;
    float layoutWaveY2;

    long time_carrent = 0;
	long time_elapsed = 0;
	int var_fps = 0;
	int var_fps_show = 0;

	int composition;
    /**
     * Factor applied to every speaker, tweeter and rim bitmap in resourcesReload. When a
     * composition value is not one of the three cases, the previous factor is kept.
     */
    float compositionScale = 1;
	
	boolean draw_speaker = false;
	
	public SpeakerService() {
	}

	/**
	 * portret and two_speakers are recomputed in onEngineInit from width_canvas and height_canvas.
	 */
	boolean portret = false;
	boolean two_speakers = false;
	/**
	 * Status bar height in pixels, used to push the upper speaker of the two-speaker portrait
	 * layout below the bar.
	 */
	float bar_offset = 0;
	
	/**
	 * Toggle for the vibro effect. Each level-1 frame flips it, so the speaker alternates between
	 * bitmap 1 and bitmap 0.
	 */
	boolean vb_1 = false;
	
	/**
	 * Top-left corners for the speaker or tweeter frames, first and second. The _o variants are
	 * the rim corners, which are used only once, to bake the rims into the background.
	 */
	float x_1, y_1;
	float x_2, y_2;
	float x_1_o, y_1_o;
	float x_2_o, y_2_o;

	/**
	 * Ring centres for onWaveDraw in the two-bitmap layouts. The one-speaker ring uses the canvas
	 * centre instead.
	 */
	float wave_x_1, wave_y_1;
	float wave_x_2, wave_y_2;
	/**
	 * wave_init is a one-frame trigger that onScaleDraw sets on a level-3 hit. onWaveDraw starts a
	 * ring only if the previous ring has already faded to alpha 0 or below.
	 */
	boolean wave_init = false;
	boolean wave_inited = false;
    /**
     * Base ring radius in pixels. onEngineInit resets it to 255 because scale_bitmaps is 1 at that
     * point, and wave_radius_add grows from 0 on top of it.
     */
    float wave_radius = 260;
    float wave_radius_add;
    float wave_radius_add_delta = 10;
    float wave_stroke_width = 20;
    int wave_alpha;
	
	/**
	 * Counts capture passes and publishes the count once per second into v_fps_show.
	 */
	long v_time_current = 0;
	long v_time_elapsed = 0;
	int v_fps = 0;
	int v_fps_show = 0;
    /**
     * v_N is the length of the array requested from the receiver. The loops assume at least v_N
     * entries, read as v_N/2 pairs.
     */
    int v_max_d_freq = 0;	

    int v_N = 256;                // Кол-во принимаемых дискретных отсчётов
	/**
	 * v_Magn_source is replaced each pass by the receiver's array. v_Magn_array holds one
	 * magnitude per pair, so 128 values for 256 inputs.
	 */
	int[] v_Magn_source;
	int[] v_Magn_array;
	int v_Magn_f_63 = 0;

	int v_mo = 0;
	int v_cap_t = 0;
	/**
	 * Number of input values per magnitude. With 2, the else branch in onCaptureAudio runs and
	 * sums bins 1 to 127, and the branch for 8 never runs.
	 */
	int v_N_scale = 2;

	/**
	 * Running peak of v_mo. It jumps up to any larger v_mo in onCaptureAudio and decays in
	 * onScaleDraw. The start value 10 is replaced by 0 in onEngineInit.
	 */
	int sc_max = 0;
	/**
	 * Four levels, each with a lower and an upper fraction of sc_max. onScaleDraw compares only
	 * the lower ones, index 0, against v_mo.
	 */
	float[][] sc_levels;
	/**
	 * Pixel-free thresholds computed as sc_max times the fractions, only when a new peak is set.
	 * With sc_max 1000 the lower thresholds are 125, 250, 500 and 783.
	 */
	int[][] sc_levels_values;
	/**
	 * Per-level flags that tell onScaleDraw whether the punch frame for a level has already been
	 * shown, so a sustained level shows its big frame only once.
	 */
	boolean[][] sc_levels_show;
	long sc_current_time = 0;
	long sc_elapsed_time = 0;
	/**
	 * Time of the last pass with non-zero sound, used to wait 3.5 s of silence before faking
	 * activity. At 0 the first silent pass already qualifies.
	 */
	long sc_mo_zero_time = 0;
	
	AudioDataReceiver mCapture;
	
	/**
	 * History of the last four magnitude frames for each of the 32 bars. Index 0 is the newest,
	 * and it is shifted down each pass for smoothing.
	 */
	int[][] eq_magn;
    /**
     * Per-bar auto-gain ceiling. It rises to any larger magnitude and sinks by 0.1 per pass while
     * above 7, so a bar's height is relative to its recent peak.
     */
    float[] eq_magn_max;
    int[] eq_magn_show;
    /**
     * Bar height in pixels, eq_height times the smoothed magnitude over the ceiling, so a bar at
     * its ceiling is eq_height tall.
     */
    float[] eq_magn_pix_show;
    /**
     * Height in pixels above the bottom of each bar's falling peak marker.
     */
    float[] eq_top_y;
    /**
     * 256 / 8 = 32 bars. The eq arrays are sized v_N/eq_N_scale.
     */
    int eq_N_scale = 8;
	/**
	 * Tallest equalizer bar in pixels, densityDpi divided by 2.5. For example, 480 dpi gives 192
	 * px.
	 */
	int eq_height;

	/**
	 * Vertical shift added only to the one-speaker frames in onScaleDraw.
	 */
	float sp_y_offset = 0;
	
	/**
	 * Reference sizes for scale_bitmaps. onEngineInit resets scale_bitmaps to 1 at its end, so the
	 * positions and wave radius use unscaled bitmap sizes.
	 */
	float scale_min_size = 720;
    float scale_min_size_h = 360;
    float scale_size_bitmap;
    float scale_screen_min_size;
    
    float scale_bitmaps = 1;
    
    /**
     * Background bitmap. It is mutable because onEngineInit draws the rims into it through c_back.
     */
    Bitmap b_back;
    /**
     * Rim under the speaker and the five speaker frames. onScaleDraw picks a frame by index: 1 at
     * rest, 2 for level 1, 3 for level 2, 4 for level 3 and 0 as the vibro alternate.
     */
    Bitmap b_obod;
    Bitmap[] b_speaker;
    
    /**
     * Tweeter rim and frames, loaded only for the tweeter-and-speaker composition and null
     * otherwise after imagesRecycle.
     */
    Bitmap b_obod_t;
    Bitmap[] b_tweeter;


    /**
     * Paints for bars, peak markers, text, the bottom strip and the wave ring. They are created
     * once in the engine constructor and restyled in onEngineInit.
     */
    Paint p_eq;
    Paint p_eq_top;
    Paint p_text;
    Paint p_bars;
    Paint p_wave_out;

	/**
	 * Canvas wrapping b_back, rebuilt in every onEngineInit so the rims are drawn onto the current
	 * background.
	 */
	Canvas c_back;
	
    /**
     * Area passed to lockCanvas, set from the surface size in onSurfaceChanged.
     */
    Rect mScreenRect;
	
    /////////////////////////////////////////////////////////////

    @Override
	public void onCreate() {
		super.onCreate();
	}

    @Override
    public Engine onCreateEngine() {
        // Each call creates a new engine, but all state lives in the outer service, so any two
        // engines alive at once read and write the same fields and bitmaps.
        return new ScreenSpeakerFreeEngine();
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    private class ScreenSpeakerFreeEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
        private SharedPreferences pref;
        private boolean mVisible = false;
        /**
         * Runs mUpdateDisplay. Each frame removes the pending callback before posting a new one,
         * so at most one frame waits in the queue.
         */
        final private Handler mHandler = new Handler();
        
        AudioDataReceiver audioDataReceiver = null;
        /**
         * Last state reported by the receiver after init or finalize, compared with
         * AudioDataReceiver.BAD to decide on the error toast.
         */
        int audioDataReceiverState = 0;
        
        SharedPreferences sharedPreferences = null;
        Resources resources = null;
        DisplayMetrics displayMetrics = null;
        Display display = null;
        
        /**
         * Opens the preferences, registers this engine for changes and allocates the paints, level
         * tables and equalizer arrays. Bitmaps and layout wait for onSurfaceChanged, which calls
         * onEngineInit.
         */
        public ScreenSpeakerFreeEngine(){
			super();
			pref = SpeakerService.this.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			// Registration here pairs with the unregister in onDestroy. Without it, settings edits
			// would not reach onPreferencesInit until the engine was rebuilt.
			pref.registerOnSharedPreferenceChangeListener(this);
			
			sharedPreferences = SpeakerService.this.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			resources = SpeakerService.this.getResources();
			
			displayMetrics = resources.getDisplayMetrics();
			display = ((WindowManager)SpeakerService.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			p_eq = new Paint();
			p_eq_top = new Paint();
			p_text = new Paint();
			p_bars = new Paint();
			p_wave_out = new Paint();
			
			p_eq_top.setColor(Color.WHITE);
			p_text.setTextSize(25);
			p_text.setColor(Color.WHITE);
			
			p_wave_out.setAntiAlias(true);
			// Grey ring paint as a starting value. onEngineInit sets the stroke width and the real
			// colour from pref_wave_color.
			p_wave_out.setColor(0xff888888);
			p_wave_out.setStyle(Paint.Style.STROKE);
			
			// Five slots per frame set, matching the five bitmaps each switch case in
			// resourcesReload decodes.
			b_speaker = new Bitmap[5];
			b_tweeter = new Bitmap[5];
			
						
			// Level bands as fractions of the running peak sc_max. Level 2 ends and level 3 begins
			// at 0.7833333, and level 3 ends at the peak itself.
			sc_levels = new float[4][2];
			sc_levels_values = new int[4][2];
			sc_levels_show = new boolean[4][2];
			
			sc_levels[0][0] = 1.f/8.f;
			sc_levels[0][1] = 2.f/8.f;
			
			sc_levels[1][0] = 2.f/8.f;
			sc_levels[1][1] = 4.f/8.f;
			
			sc_levels[2][0] = 4.f/8.f;
			sc_levels[2][1] = 0.7833333f;
			
			sc_levels[3][0] = 0.7833333f;
			sc_levels[3][1] = 8f/8.f;

			v_Magn_array = new int[v_N];
			v_Magn_source = new int[v_N];
			
	        // Starting peak before onEngineInit sets it to 0 again.
	        sc_max = 10;
	        
	        // Four history rows, matching the four weights in onCaptureAudio's smoothing.
	        eq_magn = new int[4][v_N/eq_N_scale];
	        
	        eq_magn_max = new float[v_N/eq_N_scale];
	        
	        // Initial ceiling for each bar. onEngineInit later lowers it to 8 on every rebuild.
	        for(int i = 0; i < v_N/eq_N_scale; i++){
	        	eq_magn_max[i] = 15;
	        }
	        
	        eq_magn_show = new int[v_N/eq_N_scale];
	        eq_magn_pix_show = new float[v_N/eq_N_scale];
	        
	        eq_top_y = new float[v_N/eq_N_scale];
	        
	        eq_height = (int)(displayMetrics.densityDpi / 2.5f);
	        
	        // Status bar height in pixels, for example 75 px at density 3.0. The two-speaker
	        // portrait layout adds it to the upper speaker's y.
	        bar_offset = (int)Math.ceil(HEIGHT_BAR_STATUS_DP * displayMetrics.density);
	        
			// Time bases for the frame counter and the 30 ms capture throttle, so the first
			// capture pass happens at least 30 ms after construction.
			time_carrent = System.currentTimeMillis();
			v_time_current = System.currentTimeMillis();
	        sc_current_time = System.currentTimeMillis();
		}
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            
            // The receiver must exist before onVisibilityChanged calls init on it. onCreate runs
            // before the engine becomes visible.
            audioDataReceiver = new AudioDataReceiver(v_N);
        }
        
        /**
         * Turns the receiver's raw pairs into per-bin magnitudes, a loudness sum v_mo and smoothed
         * bar heights, at most once every 30 ms. Calls inside that window leave v_mo and the bar
         * heights from the previous pass, so onScaleDraw and onEqDraw redraw the same levels.
         */
        private void onCaptureAudio(){
            
            sc_elapsed_time = System.currentTimeMillis() - sc_current_time;
        	
            if( sc_elapsed_time > 30){
	        	// A null result is replaced by a zero array, which makes the pass behave as
	        	// silence and lets the no-music logic take over.
	        	v_Magn_source = audioDataReceiver.getReceivedFftInt();
		        
	        	if( v_Magn_source == null ) {
	        		v_Magn_source = new int[v_N];
	        		Arrays.fill(v_Magn_source, 0);
	        	}
	        		
	        	int sum = 0;
	        		
	            for(int i=0;i < v_N/v_N_scale ; i++){
	            	// Each magnitude combines an adjacent pair as sqrt(a² + b²). For example, 3
	            	// and 4 give 5. The products are int, so very large inputs overflow before the
	            	// square root.
	            	v_Magn_array[i] = (int)(Math.sqrt(v_Magn_source[i*2]*v_Magn_source[i*2] + v_Magn_source[i*2+1]*v_Magn_source[i*2+1]));
	            	if(v_N_scale == 8)
	            	{
                        if (i!=0 && i<4){
                            sum += v_Magn_array[i] ;
                        }
	            	}else{
	            		// Bin 0 is left out of the loudness sum, so a constant offset in the input
	            		// does not move the speaker.
	            		if (i!=0) {
                            sum += v_Magn_array[i] ;
	            		}
	            	}
	             }
	            v_mo = sum ;
	            
	            // During silence, if either no-music option is on, a random level is faked after
	            // 3.5 s without sound. Any pass with sound stamps sc_mo_zero_time, so the wait
	            // starts again.
	            if( (pref_no_music_enable | pref_beq_no_music_enable)){
	            	
	            	if(v_mo == 0){
	            		if(System.currentTimeMillis() - sc_mo_zero_time > 3500){
	            			Random random = new Random();
	            			if(pref_no_music_enable){
		            			// Math.abs of a remainder by 500 lies in 0..499, so v_mo becomes
		            			// 10 to 509. When only the equalizer option is on, v_mo stays 0
		            			// and the speaker rests.
		            			v_mo = 10 + Math.abs(random.nextInt() % 500);
	            			}
	            			if(pref_beq_no_music_enable){
	    			            for(int i=0;i < v_N/eq_N_scale ; i++){
	    			            	// The average of two values in 0..49 gives fake bar magnitudes
	    			            	// in 0..49, which are weighted toward the middle.
	    			            	v_Magn_array[i] = (Math.abs(random.nextInt() % 50) + Math.abs(random.nextInt() % 50)) / 2;
	    			             }
	            			}

	            		}
	            	}else{
	            		sc_mo_zero_time = System.currentTimeMillis();
	            	}
	            	
	            }

	            // Thresholds are recomputed only when a new peak is set. As sc_max decays in
	            // onScaleDraw, the old thresholds stay until v_mo again exceeds the lowered peak.
	            if( v_mo > sc_max ){
	            	
	            	sc_max = v_mo ;
	            	
	            	for(int i=0;i < 4;i++){
	            		sc_levels_values[i][0] = (int)(sc_max * sc_levels[i][0]); 
	            		sc_levels_values[i][1] = (int)(sc_max * sc_levels[i][1]); 
	            	}
	            }
	            //вот здесь происходит передёргивание всех магнитуд.
	            for(int i=0;i < v_N/eq_N_scale ; i++){
	            	// The bars read the first 32 magnitudes, bin 0 included, and each bar's
	            	// ceiling rises immediately to any larger value.
	            	eq_magn[0][i] = v_Magn_array[i];
	            	
	            	if(eq_magn[0][i] > eq_magn_max[i]){
	            		eq_magn_max[i] = eq_magn[0][i];
	            	}
	            	// Weights 0.5, 0.3, 0.1 and 0.1 sum to 1. For example, a current 40 with
	            	// history 20, 10 and 0 shows 20 + 6 + 1 + 0 = 27, after which the history
	            	// shifts by one.
	            	eq_magn_show[i] = (int)(eq_magn[0][i] * 0.5f + eq_magn[1][i] * 0.3 + eq_magn[2][i]* 0.1f + eq_magn[3][i]* 0.1f);
	            	eq_magn[3][i] = eq_magn[2][i];
	            	eq_magn[2][i] = eq_magn[1][i];
	            	eq_magn[1][i] = eq_magn[0][i];
	            
	            	// With eq_height 192 and ceiling 40, a smoothed 27 becomes 129.6 px. The
	            	// ceiling is never 0 or less here because it starts at 8 and does not sink
	            	// below 7.
	            	if(eq_magn_max[i] > 0) {
	            		eq_magn_pix_show[i] = (float)eq_height * eq_magn_show[i] / eq_magn_max[i];
	            	}
	
	            	// The ceiling sinks by 0.1 per pass, so falling from 107 to 7 takes 1000
	            	// passes. That is at least 30 s at the 30 ms throttle, and quiet bars slowly
	            	// regain full height.
	            	if(eq_magn_max[i] > 7){
	            		eq_magn_max[i] = eq_magn_max[i] - 0.1f;
	            	}
	            }

	            v_time_elapsed = System.currentTimeMillis() - v_time_current;
                v_fps ++ ;
                	          
                // Once a second, the pass count moves to v_fps_show and restarts.
                if( v_time_elapsed > 1000){
                    v_time_current = System.currentTimeMillis() ;
                    v_fps_show = v_fps;
                    v_fps = 0;
                }      
	            // The throttle timestamp is taken only on passes that do work, so the 30 ms is
	            // measured from the end of the last real pass.
	            sc_current_time = System.currentTimeMillis();
	        }
        }

        
        /**
         * Releases every bitmap the previous load made and nulls the references, so
         * resourcesReload starts from empty slots. Tweeter slots that were never loaded are
         * skipped by the null checks.
         */
        private void imagesRecycle(){
        
            int count = b_speaker.length;
                
            boolean slotsLeft = ( count > 0 );
                 
            // Same as counting i from 0 while i < count, with no pass at all when the array is
            // empty.
            for( int i = 0; slotsLeft; i++ ) {
                       
                boolean doSpeaker = b_speaker[i] != null;
                boolean doTweeter = b_tweeter[i] != null;
                          
                if( doSpeaker ){
                	b_speaker[i].recycle();
                }
                if( doTweeter ){
                    b_tweeter[i].recycle();
                }

                	b_speaker[i] = null;
                    b_tweeter[i] = null;
                  
                slotsLeft = i+1 < count ;
            } 
                  
                if(b_back != null){
                b_back.recycle();
            }
                b_back = null;
             
                if (b_obod != null) {
                	b_obod.recycle();
                }
                
                b_obod = null;
                    
                if (b_obod_t != null) {
                	b_obod_t.recycle();
                }
                b_obod_t = null;
                
        }
        
        /**
         * Loads the background, speaker frames, rim and, for the tweeter layout, the tweeter set,
         * chosen by the preference indices. It sizes the speaker and tweeter sets by
         * compositionScale and the background to the surface. onEngineInit must set formatWidth,
         * formatHeight, formatPortretOriented, composition and compositionScale first.
         */
        private void resourcesReload(){
        	
    		imagesRecycle();
        	
    	    // Some backgrounds have separate portrait and landscape images. The decoded image is
    	    // copied as mutable ARGB_8888 because a Canvas can only wrap a mutable bitmap, and
    	    // onEngineInit draws the rims into it.
    	    switch (pref_background) {	    
    	    case 0:
    	    	if(formatPortretOriented)
    	    	b_back  = BitmapFactory.decodeResource(resources, R.drawable.im_body_1).copy(Bitmap.Config.ARGB_8888, true);
    	    	else
        	    b_back  = BitmapFactory.decodeResource(resources, R.drawable.im_body_1_land).copy(Bitmap.Config.ARGB_8888, true);
    	    	break;
    	    case 1:
    	    	if(formatPortretOriented)
    	    	b_back  = BitmapFactory.decodeResource(resources, R.drawable.im_body_2).copy(Bitmap.Config.ARGB_8888, true);
    	    	else
        	    b_back  = BitmapFactory.decodeResource(resources, R.drawable.im_body_2_land).copy(Bitmap.Config.ARGB_8888, true);
    	    	break;
    	    case 2:
				b_back  = BitmapFactory.decodeResource(resources, R.drawable.b_3).copy(Bitmap.Config.ARGB_8888, true);
    	    	break;
    	    case 3:
				b_back  = BitmapFactory.decodeResource(resources, R.drawable.b_10).copy(Bitmap.Config.ARGB_8888, true);
    	    	break;
    	    case 4:
				b_back  = BitmapFactory.decodeResource(resources, R.drawable.b_2).copy(Bitmap.Config.ARGB_8888, true);
    	    	break;
    	    case 5:
    	    	if(formatPortretOriented)
				b_back  = BitmapFactory.decodeResource(resources, R.drawable.b_16).copy(Bitmap.Config.ARGB_8888, true);
    	    	else
				b_back  = BitmapFactory.decodeResource(resources, R.drawable.b_16_l).copy(Bitmap.Config.ARGB_8888, true);
    	    	break;
    	    case 6:
    	    	if(formatPortretOriented)
				b_back  = BitmapFactory.decodeResource(resources, R.drawable.b_17).copy(Bitmap.Config.ARGB_8888, true);
    	    	else
				b_back  = BitmapFactory.decodeResource(resources, R.drawable.b_17).copy(Bitmap.Config.ARGB_8888, true);
    	    	break;
    	    case 7:
    	    	if(formatPortretOriented)
				b_back  = BitmapFactory.decodeResource(resources, R.drawable.b_18).copy(Bitmap.Config.ARGB_8888, true);
    	    	else
				b_back  = BitmapFactory.decodeResource(resources, R.drawable.b_18_l).copy(Bitmap.Config.ARGB_8888, true);
    	    	break;
    	    default:
    	    	break;
    	    }
    	    
			// Stretches the background to the exact surface size, so one drawBitmap at the origin
			// in onDraw covers the whole frame. For example, a 720×1280 image on a 1080×2340
			// surface is scaled non-uniformly.
			if(!((b_back.getWidth() == formatWidth) && (b_back.getHeight() == formatHeight))){
				b_back = Bitmap.createScaledBitmap(b_back, formatWidth, formatHeight, true);
			}
    	    
    	    // Every speaker choice decodes frames 0 to 4 in the order onScaleDraw expects: rest,
    	    // vibro and the three punch frames by level.
    	    switch (pref_speaker) {	    
    	    case 0:
    	        b_speaker[0] = BitmapFactory.decodeResource(resources, R.drawable.s_1_0);
    	        b_speaker[1] = BitmapFactory.decodeResource(resources, R.drawable.s_1_1);
    	        b_speaker[2] = BitmapFactory.decodeResource(resources, R.drawable.s_1_2);   
    	        b_speaker[3] = BitmapFactory.decodeResource(resources, R.drawable.s_1_3);
    	        b_speaker[4] = BitmapFactory.decodeResource(resources, R.drawable.s_1_4);
    	    	break;
    	    case 1:
    	        b_speaker[0] = BitmapFactory.decodeResource(resources, R.drawable.s_4_0);
    	        b_speaker[1] = BitmapFactory.decodeResource(resources, R.drawable.s_4_1);
    	        b_speaker[2] = BitmapFactory.decodeResource(resources, R.drawable.s_4_2);   
    	        b_speaker[3] = BitmapFactory.decodeResource(resources, R.drawable.s_4_3);
    	        b_speaker[4] = BitmapFactory.decodeResource(resources, R.drawable.s_4_4);
    	    	break;
    	    case 2:
    	        b_speaker[0] = BitmapFactory.decodeResource(resources, R.drawable.s_11_0);
    	        b_speaker[1] = BitmapFactory.decodeResource(resources, R.drawable.s_11_1);
    	        b_speaker[2] = BitmapFactory.decodeResource(resources, R.drawable.s_11_2);   
    	        b_speaker[3] = BitmapFactory.decodeResource(resources, R.drawable.s_11_3);
    	        b_speaker[4] = BitmapFactory.decodeResource(resources, R.drawable.s_11_4);
    	    	break;
    	    case 3:
    	        b_speaker[0] = BitmapFactory.decodeResource(resources, R.drawable.s_10_0);
    	        b_speaker[1] = BitmapFactory.decodeResource(resources, R.drawable.s_10_1);
    	        b_speaker[2] = BitmapFactory.decodeResource(resources, R.drawable.s_10_2);   
    	        b_speaker[3] = BitmapFactory.decodeResource(resources, R.drawable.s_10_3);
    	        b_speaker[4] = BitmapFactory.decodeResource(resources, R.drawable.s_10_4);
    	    	break;
    	    case 4:
    	        b_speaker[0] = BitmapFactory.decodeResource(resources, R.drawable.s_7_0);
    	        b_speaker[1] = BitmapFactory.decodeResource(resources, R.drawable.s_7_1);
    	        b_speaker[2] = BitmapFactory.decodeResource(resources, R.drawable.s_7_2);   
    	        b_speaker[3] = BitmapFactory.decodeResource(resources, R.drawable.s_7_3);
    	        b_speaker[4] = BitmapFactory.decodeResource(resources, R.drawable.s_7_4);
    	    	break;
    	    case 5:
    	        b_speaker[0] = BitmapFactory.decodeResource(resources, R.drawable.s_6_0);
    	        b_speaker[1] = BitmapFactory.decodeResource(resources, R.drawable.s_6_1);
    	        b_speaker[2] = BitmapFactory.decodeResource(resources, R.drawable.s_6_2);   
    	        b_speaker[3] = BitmapFactory.decodeResource(resources, R.drawable.s_6_3);
    	        b_speaker[4] = BitmapFactory.decodeResource(resources, R.drawable.s_6_4);
    	    	break;
    	    case 6:
    	        b_speaker[0] = BitmapFactory.decodeResource(resources, R.drawable.s_8_0);
    	        b_speaker[1] = BitmapFactory.decodeResource(resources, R.drawable.s_8_1);
    	        b_speaker[2] = BitmapFactory.decodeResource(resources, R.drawable.s_8_2);   
    	        b_speaker[3] = BitmapFactory.decodeResource(resources, R.drawable.s_8_3);
    	        b_speaker[4] = BitmapFactory.decodeResource(resources, R.drawable.s_8_4);
    	    	break;
    	    case 7:
    	        b_speaker[0] = BitmapFactory.decodeResource(resources, R.drawable.s_9_0);
    	        b_speaker[1] = BitmapFactory.decodeResource(resources, R.drawable.s_9_1);
    	        b_speaker[2] = BitmapFactory.decodeResource(resources, R.drawable.s_9_2);   
    	        b_speaker[3] = BitmapFactory.decodeResource(resources, R.drawable.s_9_3);
    	        b_speaker[4] = BitmapFactory.decodeResource(resources, R.drawable.s_9_4);
    	    	break;
    	    default:
    	    	break;
    	    }
    	    
    	    switch (pref_speaker_figuration) {	    
    	    case 0:
    	    	b_obod = BitmapFactory.decodeResource(resources, R.drawable.o_1);
    	    	break;
    	    case 1:
    	    	b_obod = BitmapFactory.decodeResource(resources, R.drawable.o_2);
    	    	break;
    	    case 2:
    	    	b_obod = BitmapFactory.decodeResource(resources, R.drawable.o_3);
    	    	break;
    	    case 3:
    	    	b_obod = BitmapFactory.decodeResource(resources, R.drawable.o_4);
    	    	break;
    	    case 4:
    	    	b_obod = BitmapFactory.decodeResource(resources, R.drawable.o_10);
    	    	break;
    	    case 5:
    	    	b_obod = BitmapFactory.decodeResource(resources, R.drawable.o_4_1);
    	    	break;
    	    case 6:
    	    	b_obod = BitmapFactory.decodeResource(resources, R.drawable.o_5);
    	    	break;
    	    case 7:
    	    	b_obod = BitmapFactory.decodeResource(resources, R.drawable.o_11);
    	    	break;
    	    case 8:
    	    	b_obod = BitmapFactory.decodeResource(resources, R.drawable.o_0);
    	    	break;
    	    default:
    	    	break;
    	    }
    	    
    	    // All frames become squares whose side is frame 0's width times the scale. For
    	    // example, 512 px at 1.5 gives 768 px. The frames therefore need to be square and of
    	    // equal size, because the one-speaker drawing centres every frame by frame 1's size.
    	    if(compositionScale != 1){
                int count = b_speaker.length;
                
                int size = (int)(b_speaker[0].getWidth() * compositionScale);
                
                for( int i = 0; i < count; i++ ) {
            	
            		b_speaker[i] = Bitmap.createScaledBitmap(
    	    		b_speaker[i],
    	    		size, 
    	    		size, 
    	    		true);
                }
                
            // The rim is scaled by the same factor, so it stays aligned with the speaker that is
            // drawn over it.
            size = (int)(b_obod.getWidth() * compositionScale);
    		
            b_obod = Bitmap.createScaledBitmap(
    	    		b_obod,
    	    		size, 
    	    		size, 
    	    		true);
    	    }
    	    
    	    // Tweeter bitmaps are loaded only for this composition. onScaleDraw reads b_tweeter
    	    // only in its tweeter branches, which run when pref_speaker_count is neither 0 nor 1.
    	    if(composition == COMPOSITION_TWEETER_AND_SPEAKER){
        	    switch (pref_tweeter) {	    
        	    case 0:
        	        b_tweeter[0] = BitmapFactory.decodeResource(resources, R.drawable.sh_1_0);
        	        b_tweeter[1] = BitmapFactory.decodeResource(resources, R.drawable.sh_1_1);
        	        b_tweeter[2] = BitmapFactory.decodeResource(resources, R.drawable.sh_1_2);   
        	        b_tweeter[3] = BitmapFactory.decodeResource(resources, R.drawable.sh_1_3);
        	        b_tweeter[4] = BitmapFactory.decodeResource(resources, R.drawable.sh_1_4);
        	    	break;
        	    case 1:
        	        b_tweeter[0] = BitmapFactory.decodeResource(resources, R.drawable.sh_2_0);
        	        b_tweeter[1] = BitmapFactory.decodeResource(resources, R.drawable.sh_2_1);
        	        b_tweeter[2] = BitmapFactory.decodeResource(resources, R.drawable.sh_2_2);   
        	        b_tweeter[3] = BitmapFactory.decodeResource(resources, R.drawable.sh_2_3);
        	        b_tweeter[4] = BitmapFactory.decodeResource(resources, R.drawable.sh_2_4);
        	    	break;
        	    case 2:
        	        b_tweeter[0] = BitmapFactory.decodeResource(resources, R.drawable.sh_4_0);
        	        b_tweeter[1] = BitmapFactory.decodeResource(resources, R.drawable.sh_4_1);
        	        b_tweeter[2] = BitmapFactory.decodeResource(resources, R.drawable.sh_4_2);   
        	        b_tweeter[3] = BitmapFactory.decodeResource(resources, R.drawable.sh_4_3);
        	        b_tweeter[4] = BitmapFactory.decodeResource(resources, R.drawable.sh_4_4);
        	    	break;
        	    case 3:
        	        b_tweeter[0] = BitmapFactory.decodeResource(resources, R.drawable.sh_6_0);
        	        b_tweeter[1] = BitmapFactory.decodeResource(resources, R.drawable.sh_6_1);
        	        b_tweeter[2] = BitmapFactory.decodeResource(resources, R.drawable.sh_6_2);   
        	        b_tweeter[3] = BitmapFactory.decodeResource(resources, R.drawable.sh_6_3);
        	        b_tweeter[4] = BitmapFactory.decodeResource(resources, R.drawable.sh_6_4);
        	    	break;
        	    case 4:
        	        b_tweeter[0] = BitmapFactory.decodeResource(resources, R.drawable.sh_9_0);
        	        b_tweeter[1] = BitmapFactory.decodeResource(resources, R.drawable.sh_9_1);
        	        b_tweeter[2] = BitmapFactory.decodeResource(resources, R.drawable.sh_9_2);   
        	        b_tweeter[3] = BitmapFactory.decodeResource(resources, R.drawable.sh_9_3);
        	        b_tweeter[4] = BitmapFactory.decodeResource(resources, R.drawable.sh_9_4);
        	    	break;
        	    case 5:
        	        b_tweeter[0] = BitmapFactory.decodeResource(resources, R.drawable.sh_5_0);
        	        b_tweeter[1] = BitmapFactory.decodeResource(resources, R.drawable.sh_5_1);
        	        b_tweeter[2] = BitmapFactory.decodeResource(resources, R.drawable.sh_5_2);   
        	        b_tweeter[3] = BitmapFactory.decodeResource(resources, R.drawable.sh_5_3);
        	        b_tweeter[4] = BitmapFactory.decodeResource(resources, R.drawable.sh_5_4);
        	    	break;
        	    case 6:
        	        b_tweeter[0] = BitmapFactory.decodeResource(resources, R.drawable.sh_8_0);
        	        b_tweeter[1] = BitmapFactory.decodeResource(resources, R.drawable.sh_8_1);
        	        b_tweeter[2] = BitmapFactory.decodeResource(resources, R.drawable.sh_8_2);   
        	        b_tweeter[3] = BitmapFactory.decodeResource(resources, R.drawable.sh_8_3);
        	        b_tweeter[4] = BitmapFactory.decodeResource(resources, R.drawable.sh_8_4);
        	    	break;
        	    case 7:
        	        b_tweeter[0] = BitmapFactory.decodeResource(resources, R.drawable.sh_10_0);
        	        b_tweeter[1] = BitmapFactory.decodeResource(resources, R.drawable.sh_10_1);
        	        b_tweeter[2] = BitmapFactory.decodeResource(resources, R.drawable.sh_10_2);   
        	        b_tweeter[3] = BitmapFactory.decodeResource(resources, R.drawable.sh_10_3);
        	        b_tweeter[4] = BitmapFactory.decodeResource(resources, R.drawable.sh_10_4);
        	    	break;
        	    default:
        	    	break;
        	    }
        	    
        	    switch (pref_tweeter_figuration) {	    
        	    case 0:
        	    	b_obod_t = BitmapFactory.decodeResource(resources, R.drawable.oh_0);
        	    	break;
        	    case 1:
        	    	b_obod_t = BitmapFactory.decodeResource(resources, R.drawable.oh_2);
        	    	break;
        	    case 2:
        	    	b_obod_t = BitmapFactory.decodeResource(resources, R.drawable.oh_3);
        	    	break;
        	    case 3:
        	    	b_obod_t = BitmapFactory.decodeResource(resources, R.drawable.oh_6);
        	    	break;
        	    case 4:
        	    	b_obod_t = BitmapFactory.decodeResource(resources, R.drawable.oh_10);
        	    	break;
        	    case 5:
        	    	b_obod_t = BitmapFactory.decodeResource(resources, R.drawable.oh_5);
        	    	break;
        	    case 6:
        	    	b_obod_t = BitmapFactory.decodeResource(resources, R.drawable.oh_8);
        	    	break;
        	    case 7:
        	    	b_obod_t = BitmapFactory.decodeResource(resources, R.drawable.oh_9);
        	    	break;
        	    case 8:
        	    	b_obod_t = BitmapFactory.decodeResource(resources, R.drawable.oh_0);
        	    	break;
        	    default:
        	    	break;
        	    }
        	    
        	    if(compositionScale != 1){
                    int count = b_speaker.length;
                    
                    // The tweeter set is scaled by the same compositionScale as the speaker, so
                    // the two keep their relative sizes from the artwork.
                    int size = (int)(b_tweeter[0].getWidth() * compositionScale);
                    
                    for( int i = 0; i < count; i++ ) {
                	
                		b_tweeter[i] = Bitmap.createScaledBitmap(
        	    		b_tweeter[i],
        	    		size, 
        	    		size, 
        	    		true);
                    }
                    
                size = (int)(b_obod_t.getWidth() * compositionScale);
        		
	            b_obod_t = Bitmap.createScaledBitmap(
	    	    		b_obod_t,
	    	    		size, 
	    	    		size, 
	    	    		true);
        	    }
        	    
        	    
    	    }
    	    
        }
        
		/**
		 * Rebuilds everything from the current preferences and screen. It reloads the preferences,
		 * derives the surface format and compositionScale, reloads the bitmaps, and computes
		 * frame, rim and wave positions for the composition. It then bakes the rims into b_back,
		 * resets the level state, and styles the bar, marker and ring paints. It runs from
		 * onSurfaceChanged and from onDraw when pref_engine_reinit is set.
		 */
		@SuppressWarnings("deprecation")
		private void onEngineInit(int width, int height){
			
		    // The key "zero" matches no branch, so only fullInit loads the values, and PREF_THEME,
		    // which needs an exact key, is skipped. engineReinit false keeps this reload from
		    // raising the flag again.
		    onPreferencesInit(pref, "zero", false, true);
			
			
		    // Both calls in this class pass 0, 0, so the size always comes from the default
		    // display.
		    boolean isArgumentedContext = (width != 0 && height != 0);
		    
		    	    
		    formatWidth = (isArgumentedContext) ? width : display.getWidth();
			formatHeight = (isArgumentedContext) ? height : display.getHeight();

			// A square surface counts as landscape.
			formatPortretOriented = formatWidth < formatHeight;
			
			formatMinimalSideSize = (formatPortretOriented) ? formatWidth : formatHeight;
			formatMaximalSideSize = (formatPortretOriented) ? formatHeight : formatWidth;

			// Status and button bar heights in pixels. In onEngineInit, the status bar height is
			// subtracted from the space available for speakers.
			formatStatusBarHeight = (int) Math.ceil(HEIGHT_BAR_STATUS_DP * displayMetrics.density);
			formatButtonsBarHeight = (int) Math.ceil(HEIGHT_BAR_BUTTONS_DP * displayMetrics.density);
			
			// The layout follows pref_speaker_count. Any value other than the three cases leaves
			// compositionScale as it was.
			composition = pref_speaker_count;
			
			switch ( composition ) {            
			case COMPOSITION_ONE_SPEAKER :
				
				
			    // In portrait, one speaker fills the width: 1080 / 720 = 1.5. In landscape, the
			    // reference grows by 1.5 status bars, so a 1080 px short side with a 75 px bar
			    // gives 1080 / 832.5 ≈ 1.297.
			    if(formatPortretOriented){
			    	compositionScale = formatMinimalSideSize / (float) SIZE_SIDE_IMAGE_FORMAT_MINIMAL_PX;
			    }else{
			    compositionScale = 
			    (
		    	formatMinimalSideSize / ( SIZE_SIDE_IMAGE_FORMAT_MINIMAL_PX + 1.5f * (formatStatusBarHeight) 
		    			)
		    	);
			    }
				break;
			case COMPOSITION_TWO_SPEAKERS:
				
			    // In portrait, each speaker gets half the height below the status bar. For
			    // example, (2340 − 75) / 2 = 1132.5, which gives a scale of about 1.573.
			    if(formatPortretOriented){

			    float scSize = 
			    		(formatHeight  - formatStatusBarHeight ) / 2f;				
			    compositionScale = scSize / SIZE_SIDE_IMAGE_FORMAT_MINIMAL_PX;
			    
			    }else{
			    	
			     // In landscape, each speaker gets half the width but no more than the height
			     // below the bar. For example, 2340 / 2 = 1170 is capped by 1080 − 75 = 1005,
			     // which gives 1005 / 720 ≈ 1.396.
			     float scSize = (formatWidth / 2f);
			    
			     compositionScale = 
			    (
			    (scSize > (formatHeight  - formatStatusBarHeight)) ? 
			    (formatHeight  - formatStatusBarHeight) : scSize
			    ) / SIZE_SIDE_IMAGE_FORMAT_MINIMAL_PX;
			    
			    }
				
				break;
			case COMPOSITION_TWEETER_AND_SPEAKER:

			    if(formatPortretOriented){     
			    		
			    // Tweeter over speaker: first fit the width, then shrink if 1080 design px at that
			    // scale overrun the height below the status bar. The shrink multiplies the scale
			    // by the free height over the scaled 1080. Example: width 1200 with 1205 px free
			    // gives 1.667, then 1800, so the scale becomes 1.667 × 1205 / 1800 ≈ 1.12.
			    float scSize = formatWidth;	    		

			    compositionScale = (scSize / SIZE_SIDE_IMAGE_FORMAT_MINIMAL_PX);
			    
			    float d = compositionScale * 1080;
			    
			    if( d > (formatHeight - formatStatusBarHeight)){
			    	
			    	 compositionScale *= 
			    			 ((formatHeight - formatStatusBarHeight) / d);
			    }
			    
			    }else{
	    		
				    // Side by side, the scale first fits the free height. If 1080 design px at
				    // that scale would be wider than the surface, the scale shrinks by the ratio.
				    // With 1005 px free, the scale is 1.396 and d ≈ 1507, which fits a 2340 px
				    // width.
				    float scSize = formatHeight - formatStatusBarHeight;
			    
				    compositionScale = scSize / SIZE_SIDE_IMAGE_FORMAT_MINIMAL_PX;
				    
				    float d = compositionScale * 1080;
				    
				    if( d > formatWidth){
				    	
				    	 compositionScale *= (formatWidth / d);
				    }
			    }

				
				break;

			default:
				break;
			}
			
			Log.v(LOG, "compositionScale = " + compositionScale + " formatWidth = " + formatWidth );
			
			
			// Must follow the scale computation because the loaded bitmaps are sized by
			// compositionScale. It also drops the old bitmaps, so any positions below must use the
			// new sizes.
			resourcesReload();
			
	        
			// The drawing coordinates use the display size, not formatWidth and formatHeight, so
			// the two agree only when the surface matches the display.
			width_canvas = display.getWidth();

			height_canvas = display.getHeight();

			height_statusbar =  (int) Math.ceil(HEIGHT_BAR_STATUS_DP * displayMetrics.density);
			height_buttons =  (int) Math.ceil(HEIGHT_BAR_BUTTONS_DP * displayMetrics.density);
			
			portret = width_canvas < height_canvas;
			scale_screen_min_size = ( portret ? width_canvas : height_canvas );
		
			scale_bitmaps = 1;
			
		    // scale_bitmaps computed here is replaced before use, because the two-speaker branches
		    // and the end of this method set it back to 1.
		    if( portret ){
		    	
		    	scale_bitmaps = scale_screen_min_size / scale_min_size;
		    	
		    }else{
		    	
		    	scale_bitmaps = scale_screen_min_size / (scale_min_size + bar_offset + bar_offset * 0.5f);
		    }
	        
			
			if( pref_speaker_count == COMPOSITION_ONE_SPEAKER ){
						
				two_speakers = false;

			}else if( pref_speaker_count == COMPOSITION_TWO_SPEAKERS ) {
				
		        two_speakers = true;
				
				// Two speakers are stacked in portrait and set side by side in landscape.
				if(width_canvas < height_canvas){ 
		    		portret = true;
		    	}else{
		    		portret = false;
		    	}
		    
		    if( portret == true ){
		    	
		    	float delt = (height_canvas / 2)  * 0.9f;
		    	
		    	float scaleK;
		    	
		    	if(delt < b_obod.getHeight()){
		    		
		    		scaleK = b_obod.getHeight();
		    		
		    	}else{
		    		
		    		scaleK = scale_min_size;
		    	}
		    	
		    	scale_bitmaps = 1;
		   
		        // Speaker frames are centred horizontally, at a quarter and three quarters of the
		        // height, and the upper one is pushed down by the status bar. Integer halves
		        // apply. With width 1080, height 2340, a 768 px frame and bar 75, x = 156, y_1 =
		        // 276 and y_2 = 1371.
		        x_1 = width_canvas / 2 - scale_bitmaps * b_speaker[1].getWidth() / 2;
				x_2 = width_canvas / 2 - scale_bitmaps * b_speaker[1].getWidth() / 2;
			    y_1 = height_canvas / 2 - height_canvas / 4 - scale_bitmaps * b_speaker[1].getWidth() / 2 + bar_offset;
			    y_2 = height_canvas / 2 + height_canvas / 4 - scale_bitmaps * b_speaker[1].getWidth() / 2;
			    
				
				// Rims use the same centres, offset by their own width, so a larger rim surrounds
				// its speaker.
				x_1_o = width_canvas / 2 - scale_bitmaps * b_obod.getWidth() / 2;
				x_2_o = width_canvas / 2 - scale_bitmaps * b_obod.getWidth() / 2;
			    y_1_o = height_canvas / 2 - height_canvas / 4 - scale_bitmaps * b_obod.getWidth() / 2 + bar_offset;
			    y_2_o = height_canvas / 2 + height_canvas / 4 - scale_bitmaps * b_obod.getWidth() / 2;
			    
			    // Ring centres are the frame corners plus half the frame width, the same centres
			    // used for the rims. In the example above they are (540, 660) and (540, 1755).
			    wave_x_1 = x_1 + scale_bitmaps * b_speaker[1].getWidth() / 2;
			    wave_x_2 = x_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
			    wave_y_1 = y_1 + scale_bitmaps * b_speaker[1].getWidth() / 2;
			    wave_y_2 = y_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
		    } else {
		    	
		    	float s = ((width_canvas / 2) * 0.97f);
		    	float scaleK;
		    	if(s < b_obod.getHeight()){
		    		scaleK = s / b_obod.getHeight();
		    	}else{
		    		scaleK = s / scale_min_size;
		    	}
		    	scale_bitmaps = scaleK;
		    	scale_bitmaps = 1;
		    	
		    	
			    // In landscape, the centres sit at a quarter and three quarters of the width on
			    // the vertical middle, with no status bar offset.
			    y_1 = height_canvas / 2 - scale_bitmaps * b_speaker[1].getWidth() / 2;
				y_2 = height_canvas / 2 - scale_bitmaps * b_speaker[1].getWidth() / 2;
			    x_1 = width_canvas / 2 - (width_canvas / 4) - scale_bitmaps * b_speaker[1].getWidth() / 2;
			    x_2 = width_canvas / 2 + (width_canvas / 4) - scale_bitmaps * b_speaker[1].getWidth() / 2;
			    
			    y_1_o = height_canvas / 2 - scale_bitmaps * b_obod.getWidth() / 2;
				y_2_o = height_canvas / 2 - scale_bitmaps * b_obod.getWidth() / 2;
			    x_1_o = width_canvas / 2 - (width_canvas  / 4) - scale_bitmaps * b_obod.getWidth() / 2;
			    x_2_o = width_canvas / 2 + (width_canvas / 4) - scale_bitmaps * b_obod.getWidth() / 2;
			    
			    wave_x_1 = x_1 + scale_bitmaps * b_speaker[1].getWidth() / 2;
			    wave_x_2 = x_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
			    wave_y_1 = y_1 + scale_bitmaps * b_speaker[1].getWidth() / 2;
			    wave_y_2 = y_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
		    	
		    }
		    
			}else{ // tweeter and speaker
				
				two_speakers = true;
				
				// The free column is split between tweeter and speaker in proportion to their rim
				// heights. For example, rims of 500 and 1000 px in 2265 px give 755 and 1510. The
				// tweeter is then centred at y 452.5 and the speaker at y 1585.
				if(formatPortretOriented){ 

					float allHeight = b_obod_t.getHeight()+b_obod.getHeight();
					float column_h = formatHeight - formatStatusBarHeight;
					float column_t_height = b_obod_t.getHeight() / (allHeight)  * column_h;
					float column_s_height = column_h - column_t_height;
					x_1 = formatWidth / 2f - b_tweeter[0].getWidth() / 2f;
					x_2 = formatWidth / 2f - b_speaker[0].getWidth() / 2f;
					
					y_1 = formatStatusBarHeight + column_t_height / 2f -  b_tweeter[0].getHeight() / 2f;
					y_2 = formatStatusBarHeight + column_t_height  + column_s_height / 2f -  b_speaker[0].getHeight() / 2f;

					x_1_o = formatWidth / 2f - b_obod_t.getWidth() / 2f;
					x_2_o = formatWidth / 2f - b_obod.getWidth() / 2f;
					
					y_1_o = formatStatusBarHeight + column_t_height / 2f -  b_obod_t.getHeight() / 2f;
					y_2_o = formatStatusBarHeight + column_t_height  + column_s_height / 2f -  b_obod.getHeight() / 2f;
					
					wave_x_1 = formatWidth / 2f;
					wave_x_2 = formatWidth / 2f;
				    wave_y_1 = formatStatusBarHeight + column_t_height / 2f;
				    wave_y_2 = formatStatusBarHeight + column_t_height  + column_s_height / 2f;
				    
				}else{
					
					// In landscape, the full width is split in proportion to the rim widths, and
					// both parts are centred vertically in the area below the status bar.
					float allWidth = b_obod_t.getWidth()+b_obod.getWidth();
					
					float column_w = b_obod_t.getWidth() / (allWidth)  * formatWidth;
					
					float column_s_width = formatWidth - column_w;
					
					x_1 = column_w / 2f - b_tweeter[0].getWidth() / 2f;
					x_2 = column_w + column_s_width / 2f - b_speaker[0].getWidth() / 2f;
					
					float yCentral = formatStatusBarHeight + (formatHeight - formatStatusBarHeight ) / 2f;
					
					y_1 = yCentral -  b_tweeter[0].getHeight() / 2f;
					y_2 = yCentral -  b_speaker[0].getHeight() / 2f;
					
					
					x_1_o = column_w / 2f - b_obod_t.getWidth() / 2f;
					x_2_o = column_w + column_s_width / 2f - b_obod.getWidth() / 2f;
					
					y_1_o = yCentral -  b_obod_t.getHeight() / 2f;
					y_2_o = yCentral -  b_obod.getHeight() / 2f;
					
					wave_x_1 = column_w / 2f;
					wave_x_2 = column_w + column_s_width / 2f;
				    wave_y_1 = yCentral;
				    wave_y_2 = yCentral;
					
				}

			}
			
			// Positions above are final. This 1 also fixes the wave radius at 255 px below.
			scale_bitmaps = 1 ;
				
			if(c_back != null){
			
				c_back = null;
			
			}
			
			// The rims are drawn into the background once here, so each frame draws them in the
			// same single blit as the background, with the moving speaker frames on top.
			c_back = new Canvas(b_back);
			
			if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){
				
				// The one-speaker rim is centred on the display-sized canvas, with integer halves,
				// matching how onScaleDraw centres the frames.
				c_back.drawBitmap(
				b_obod, 
				width_canvas / 2 - b_obod.getWidth() / 2,
				height_canvas / 2 - b_obod.getHeight() / 2, 
				null);
				
			}else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){
				
				c_back.drawBitmap(
				b_obod, 
				x_1_o,
				y_1_o, 
				null);
				
			    c_back.drawBitmap(
				b_obod, 
				x_2_o,
				y_2_o, 
				null);
				
			}else{  // tweeter and speaker
				
				
				    c_back.drawBitmap(
					b_obod_t, 
					x_1_o,
					y_1_o, 
					null);
					
				    c_back.drawBitmap(
					b_obod, 
					x_2_o,
					y_2_o, 
					null);
					
				    
				}
			
			
				// The new layout starts with no peak and all flags cleared. The next capture pass
				// raises sc_max to the first non-zero v_mo and recomputes the thresholds before
				// onScaleDraw compares against them.
				sc_max = 0;
				
				for(int i=0;i< 4;i++){
					sc_levels_show[i][0] = false;
					sc_levels_show[i][1] = false;
				}
				
				for(int i=0;i< 4;i++){
					sc_levels_values[i][0] = 0;
					sc_levels_values[i][1] = 0;
				}

			
			// Bar colour by pref_beq, and any value other than 0 to 7 takes the last colour. The
			// gradients run across the full canvas width, so each bar takes the colour at its x
			// position.
			if(pref_beq == 0){
				
				p_eq.setShader(null);
				p_eq.setColor(Color.WHITE);
				
			}else if(pref_beq == 1){
				
				p_eq.setShader(null);
				p_eq.setColor(Color.BLACK);
				
			}else if(pref_beq == 2){
				
				p_eq.setShader(null);
				p_eq.setColor(Color.RED);
				
			}else if(pref_beq == 3){
				
				p_eq.setShader(null);
				p_eq.setColor(0xff1c4eaf);
				
			}else if(pref_beq == 4){
				
				p_eq.setShader(null);
				p_eq.setColor(Color.GREEN);
				
			}else if(pref_beq == 5){
				
				p_eq.setShader(new LinearGradient(0, 0, width_canvas, 0, new int[] { 0xff000099, 0xff990000, 0xff009900 }, null,
					    Shader.TileMode.CLAMP));
				
			}else if(pref_beq == 6){

			    p_eq.setShader(new LinearGradient(0, 0, width_canvas, 0, new int[] { 0xffff0000, 0xffff8000, 0xffffff00, 0xff00ff00, 0xff61c3ff, 0xff0000ff, 0xff5a009d }, null,
					    Shader.TileMode.CLAMP));
				
			}else if(pref_beq == 7){
				
				p_eq.setShader(null);
				p_eq.setColor(0xfffe6600);
				
			}else{ // pref_beq = 8;

				p_eq.setShader(null);
				p_eq.setColor(0xfffcff00);
				
			}
			
			// Same choice for the peak markers, keyed by pref_beq_top_color.
			if(pref_beq_top_color == 0){
				
				p_eq_top.setShader(null);
				p_eq_top.setColor(Color.WHITE);
				
			}else if(pref_beq_top_color == 1){
				
				p_eq_top.setShader(null);
				p_eq_top.setColor(Color.BLACK);
				
			}else if(pref_beq_top_color== 2){
				
				p_eq_top.setShader(null);
				p_eq_top.setColor(0xff990000);
				
			}else if(pref_beq_top_color == 3){
				
				p_eq_top.setShader(null);
				p_eq_top.setColor(0xff1c4eaf);
				
			}else if(pref_beq_top_color == 4){
				
				p_eq_top.setShader(null);
				p_eq_top.setColor(0xff009900);
				
			}else if(pref_beq_top_color == 5){
				
				p_eq_top.setShader(new LinearGradient(0, 0, width_canvas, 0, new int[] { 0xff000099, 0xff990000, 0xff009900 }, null,
					    Shader.TileMode.CLAMP));
				
			}else if(pref_beq_top_color == 6){
				
				p_eq_top.setShader(new LinearGradient(0, 0, width_canvas, 0, new int[] { 0xffff0000, 0xffff8000, 0xffffff00, 0xff00ff00, 0xff61c3ff, 0xff0000ff, 0xff5a009d }, null,
					    Shader.TileMode.CLAMP));
				
			}else if(pref_beq_top_color == 7){
				
				p_eq_top.setShader(null);
				p_eq_top.setColor(0xfffe6600);
				
			}else{ // pref_beq_top_color = 8;

				p_eq_top.setShader(null);
				p_eq_top.setColor(0xfffcff00);
				
			}
			
						
			// setAlpha has to come after setColor, because setColor also replaces the alpha.
			// Opacity index 5 or higher gives alpha 0, which makes the bars invisible.
			p_eq.setAlpha(pref_beq_opacity_value);
			
			// Resets every bar's auto-gain ceiling, so the bars start tall after a rebuild until
			// louder input raises the ceiling.
			for(int i = 0; i < v_N/eq_N_scale;i++){
				eq_magn_max[i] = 8;
			}
			
			wave_radius = scale_bitmaps * 255;
			
			wave_radius_add_delta = 10;
			
			p_wave_out.setStrokeWidth(wave_stroke_width);
			
			// Ring colour by pref_wave_color, and values of 4 or more are green. onWaveDraw later
			// overrides only the alpha.
			if(pref_wave_color == 0){
				
				p_wave_out.setColor(0xff888888);
				
			}else if(pref_wave_color == 1){
				
				p_wave_out.setColor(Color.BLACK);
				
			}else if(pref_wave_color == 2){
				
				p_wave_out.setColor(0xffaa0000);
				
			}else if(pref_wave_color == 3){
				
				p_wave_out.setColor(0xff1c4eaf);
				
			} else {
		
				p_wave_out.setColor(Color.GREEN);
				
			}
			
			// Cleared last, so a flag raised during this rebuild by a listener call is discarded.
			pref_engine_reinit = false;
			
		}
        
		/**
		 * Starts capture and the frame loop when shown, and stops both when hidden. Calling draw
		 * once is enough to start the loop, because draw reposts itself while mVisible is true.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                
                audioDataReceiver.init();
                audioDataReceiverState = audioDataReceiver.getState();
                
                // BAD means the visualizer failed to start
                boolean initErrorHappened = ( audioDataReceiverState == AudioDataReceiver.BAD );
                
                // The loop still starts after a failure. onCaptureAudio then gets null data and
                // treats it as silence, which the no-music options can fill.
                if( initErrorHappened ) {
                    outErrorMessage();
                }
                
            	draw();
                
            } else {
                // Stopping capture and removing the pending frame means a hidden wallpaper neither
                // reads audio nor draws. A draw already running can repost only if mVisible were
                // still true, and it was set false just above.
                audioDataReceiver.finalize();
                audioDataReceiverState = audioDataReceiver.getState();
                mHandler.removeCallbacks(mUpdateDisplay);
            }
        }
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				 int width, int height) {

		 super.onSurfaceChanged(holder, format, width, height);
            // lockCanvas in draw uses this rectangle, so it must be set before the first frame.
            mScreenRect = new Rect(0, 0, width, height);
            // Every size or orientation change rebuilds the bitmaps and layout for the new
            // surface.
            onEngineInit(0,0);
		}
		
		@Override

		 public void onSurfaceDestroyed(SurfaceHolder holder) {

		 super.onSurfaceDestroyed(holder);

            // Clearing mVisible stops draw from reposting, so no frame tries to lock a destroyed
            // surface.
            mVisible = false;
            mHandler.removeCallbacks(mUpdateDisplay);
		}
		
		@Override

		 public void onDestroy() {

		 super.onDestroy();

            mVisible = false;
            mHandler.removeCallbacks(mUpdateDisplay);
            // Unregisters, stops capture and drops the receiver. A later onVisibilityChanged(true)
            // on this engine would fail on the null receiver.
            pref.unregisterOnSharedPreferenceChangeListener(this);
            audioDataReceiver.finalize();
            audioDataReceiver = null;
		}

        private void outErrorMessage() {
            
            Resources res = getResources();
            String errorMessage = res.getString( R.string.initVisualizer_errorMassage );
            // Uses the application context, so the toast does not depend on the engine's lifetime.
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG ).show();
        }
		
		/**
		 * Posted through mHandler. It runs draw on the thread of the looper that mHandler was
		 * created on.
		 */
		private final Runnable mUpdateDisplay = new Runnable() {
            public void run() {
                draw();            
            }
        };

		/**
		 * Draws one frame into the surface and schedules the next one 10 ms later while visible.
		 * The frame rate is therefore bounded by both the delay and the drawing time.
		 */
		@SuppressLint("WrongCall")
		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// Returns null when the surface is not ready, in which case this frame is skipped
				// but the next one is still scheduled.
				c = holder.lockCanvas(mScreenRect);
				if (c != null) {
					onDraw(c);
				}
			} finally {
				// Unlocking in finally posts or releases the canvas even if onDraw throws, so the
				// surface is not left locked.
				if (c != null) {
					try {
						holder.unlockCanvasAndPost(c);
					} catch (IllegalArgumentException ex) {
						// don't log spurious exception
					}
				}
			}
			// Removing first keeps at most one pending frame, even when draw is also called
			// directly from onVisibilityChanged.
			mHandler.removeCallbacks(mUpdateDisplay);
			if (mVisible) {
				mHandler.postDelayed(mUpdateDisplay, 10);
			}
		}
		
		/**
		 * Animates one expanding ring per trigger. A new ring starts only after the last one
		 * fades, and wave_init is cleared every call, so triggers during a ring are dropped.
		 */
		private void onWaveDraw(Canvas canvas){
			
			// A ring starts at alpha 100 and radius wave_radius.
			if(wave_init && wave_alpha <= 0){
				wave_alpha = 100;
				wave_radius_add = 0;
			}
			
			// Alpha falls by 7 per frame, 100, 93 and so on down to 2, so a ring lasts 15 frames
			// and grows by 10 px each frame, from 255 to 395 px.
			if(wave_alpha > 0){
				
			    p_wave_out.setAlpha(wave_alpha);
				
			    // One speaker uses the canvas centre and two speakers get one ring each. The
			    // tweeter layout rings only the speaker.
			    if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){
			    	
			    	canvas.drawCircle(width_canvas / 2, height_canvas / 2, wave_radius + wave_radius_add, p_wave_out);
			    
			    }else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){
					
					canvas.drawCircle(wave_x_1, wave_y_1, wave_radius + wave_radius_add, p_wave_out);
			
					canvas.drawCircle(wave_x_2, wave_y_2, wave_radius + wave_radius_add, p_wave_out);
				}else{  // tweeter and speaker

					
					canvas.drawCircle(wave_x_2, wave_y_2, wave_radius + wave_radius_add, p_wave_out);
		    
			    }
			    
				wave_alpha -= 7;
				wave_radius_add += wave_radius_add_delta;
			}
			wave_init = false;
		}
		/**
		 * Функция рисует динамик соответственно уровню магнитуды сигнала.
		 * @param canvas
		 */
		private void onScaleDraw(Canvas canvas) {
            
			// Picks each frame's speaker bitmap from v_mo against the lower level thresholds,
			// checked from loudest down: above 0.783, 0.5, 0.25 and 0.125 of the peak. For
			// example, with sc_max 1000 a v_mo of 600 is level 2. A level's punch frame, bitmap 4,
			// 3 or 2, is shown once when the level is entered, and later frames at that level show
			// the rest frame 1.
			if(sc_levels_show[0][0]){
				
				if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){
					canvas.drawBitmap(
					b_speaker[1], 
					width_canvas / 2 - b_speaker[1].getWidth() / 2,
					height_canvas / 2 - b_speaker[1].getHeight() / 2 + sp_y_offset, 
					null);
				}else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){
					
					canvas.drawBitmap(
					b_speaker[1], 
					x_1,
					y_1, 
					null);
					
				    canvas.drawBitmap(
					b_speaker[1], 
					x_2,
					y_2, 
					null);
					
				}else{   //tweeter and speaker
					canvas.drawBitmap(
					b_tweeter[1], 
					x_1,
					y_1, 
					null);
					
				    canvas.drawBitmap(
					b_speaker[1], 
					x_2,
					y_2, 
					null);
				    
				}
			
			sc_levels_show[0][0] = false;
			
			}else{
			
			// Level 3: v_mo above about 78 percent of the peak.
			if(v_mo > sc_levels_values[3][0]){ //level 3

				// Already punched at this level, so the speaker is held at rest until v_mo drops
				// to a lower level, which clears the flag.
				if(sc_levels_show[3][0]){
					
					if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){
					canvas.drawBitmap(
					b_speaker[1], 
					width_canvas / 2 - b_speaker[1].getWidth() / 2,
					height_canvas / 2 - b_speaker[1].getHeight() / 2 + sp_y_offset, 
					null);
					}else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){
						
						canvas.drawBitmap(
						b_speaker[1], 
						x_1,
						y_1, 
						null);
						
					    canvas.drawBitmap(
						b_speaker[1], 
						x_2,
						y_2, 
						null);
						
					}else{   //tweeter and speaker
						canvas.drawBitmap(
						b_tweeter[1], 
						x_1,
						y_1, 
						null);
						
					    canvas.drawBitmap(
						b_speaker[1], 
						x_2,
						y_2, 
						null);
					    
					}
					
					sc_levels_show[3][1] = true;

				}else{
					
					// First frame at level 3: draws the biggest excursion, bitmap 4, starts a
					// ring, and sets [0][0] so the next frame returns to rest.
					if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){
						canvas.drawBitmap(
						b_speaker[4],
						width_canvas / 2 - b_speaker[1].getWidth() / 2,
						height_canvas / 2 - b_speaker[1].getHeight() / 2  + sp_y_offset, 
						null);
					}else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){
						
						canvas.drawBitmap(
						b_speaker[4], 
						x_1,
						y_1, 
						null);
						
					    canvas.drawBitmap(
						b_speaker[4], 
						x_2,
						y_2, 
						null);
						
					}else{   //tweeter and speaker
						canvas.drawBitmap(
						b_tweeter[4], 
						x_1,
						y_1, 
						null);
						
					    canvas.drawBitmap(
						b_speaker[4], 
						x_2,
						y_2, 
						null);
					    
					}

					wave_init= true;
					
					sc_levels_show[3][0] = true;
					sc_levels_show[0][0] = true;
					
				}
				
				// Entering level 3 clears the lower levels' punch flags, so dropping back to them
				// later punches again.
				sc_levels_show[0][1] = false;
				sc_levels_show[1][0] = false;
				sc_levels_show[1][1] = false;
				sc_levels_show[2][0] = false;
				sc_levels_show[2][1] = false;

			}else{ //level 2
				
				// Level 2: above half the peak. It punches with bitmap 3 once, then rests.
				if(v_mo > sc_levels_values[2][0]){
						if(sc_levels_show[2][0]){
							
							if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){
							
							canvas.drawBitmap(
							b_speaker[1], 
							width_canvas / 2 - b_speaker[1].getWidth() / 2,
							height_canvas / 2 - b_speaker[1].getHeight() / 2 + sp_y_offset, 
							null);
							
							}else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){
								
								canvas.drawBitmap(
								b_speaker[1], 
								x_1,
								y_1, 
								null);
								
							    canvas.drawBitmap(
								b_speaker[1], 
								x_2,
								y_2, 
								null);
								
							}else{   //tweeter and speaker
								
								canvas.drawBitmap(
								b_tweeter[1], 
								x_1,
								y_1, 
								null);
								
							    canvas.drawBitmap(
								b_speaker[1], 
								x_2,
								y_2, 
								null);
							    
							}
							
							sc_levels_show[2][1] = true;
							

						}else{
							
							// First frame at level 2 draws bitmap 3. There is no ring at this
							// level.
							if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){
								canvas.drawBitmap(
								b_speaker[3], 
								width_canvas / 2 - b_speaker[1].getWidth() / 2,
								height_canvas / 2 - b_speaker[1].getHeight() / 2 + sp_y_offset, 
								null);
							}else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){
								
								canvas.drawBitmap(
								b_speaker[3], 
								x_1,
								y_1, 
								null);
								
							    canvas.drawBitmap(
								b_speaker[3], 
								x_2,
								y_2, 
								null);
								
							}else{   //tweeter and speaker
								
								canvas.drawBitmap(
								b_tweeter[3], 
								x_1,
								y_1, 
								null);
								
							    canvas.drawBitmap(
								b_speaker[3], 
								x_2,
								y_2, 
								null);
							    
							}
							
							sc_levels_show[2][0] = true;
							
						}
						
						sc_levels_show[0][1] = false;
						sc_levels_show[1][0] = false;
						sc_levels_show[1][1] = false;
						sc_levels_show[3][0] = false;
						sc_levels_show[3][1] = false;

				}else{
					
					 // Level 1: above a quarter of the peak. After its bitmap 2 punch, the vibro
					 // branch keeps alternating instead of resting.
					 if(v_mo > sc_levels_values[1][0]){ //level 1
						 
						 if(sc_levels_show[1][0]){
							
							 // While level 1 holds with vibro on, every layout alternates frame 1
							 // and frame 0 through vb_1.
							 if(pref_speaker_vibro){

									if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){

								     if(vb_1){
									 
									 canvas.drawBitmap(
									 b_speaker[1], 
									 width_canvas / 2 - b_speaker[1].getWidth() / 2,
									 height_canvas / 2 - b_speaker[1].getHeight() / 2 + sp_y_offset, 
									 null);	
									 
									 vb_1 = false;
								     
								     }else{
								    	 
										    canvas.drawBitmap(
											b_speaker[0], 
											width_canvas / 2 - b_speaker[1].getWidth() / 2,
											height_canvas / 2 - b_speaker[1].getHeight() / 2 + sp_y_offset, 
											null);
										
										vb_1 = true;
								     }
										    
									}else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){

									     if(vb_1){
											 
										    canvas.drawBitmap(
											b_speaker[1], 
											x_1,
											y_1, 
											null);
											
										    canvas.drawBitmap(
											b_speaker[1], 
											x_2,
											y_2, 
											null);
																					
											     vb_1 = false;
										     
										     }else{
										    	 
													    canvas.drawBitmap(
														b_speaker[0], 
														x_1,
														y_1, 
														null);
													    
													    canvas.drawBitmap(
														b_speaker[0], 
														x_2,
														y_2, 
														null);
													    
													vb_1 = true;
										     }
										    
									    }else{   //tweeter and speaker
									    								    	
										     if(vb_1){
										    	 
											    canvas.drawBitmap(
												b_tweeter[1], 
												x_1,
												y_1, 
												null);
												
											    canvas.drawBitmap(
												b_speaker[1], 
												x_2,
												y_2, 
												null);
												
											    vb_1 = false;
										     }else{
												    canvas.drawBitmap(
													b_tweeter[0], 
													x_1,
													y_1, 
													null);
													
												    canvas.drawBitmap(
													b_speaker[0], 
													x_2,
													y_2, 
													null);
												    
												    vb_1 = true;
										     }
									    }
								
									}else{
										// With vibro off, the speaker rests on bitmap 1 while
										// level 1 holds.
										if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){
									        
											canvas.drawBitmap(
									        b_speaker[1], 
									    	width_canvas / 2 - b_speaker[1].getWidth() / 2,
									    	height_canvas / 2 - b_speaker[1].getHeight() / 2 + sp_y_offset, 
									    	null);
									        
										}else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){
											
											canvas.drawBitmap(
											b_speaker[1], 
											x_1,
											y_1, 
											null);
											
										    canvas.drawBitmap(
											b_speaker[1], 
											x_2,
											y_2, 
											null);
											
										}else{   //tweeter and speaker
									    
										    canvas.drawBitmap(
											b_tweeter[1], 
											x_1,
											y_1, 
											null);
											
										    canvas.drawBitmap(
											b_speaker[1], 
											x_2,
											y_2, 
											null);
									    }
								
									}
									
								    sc_levels_show[1][1] = true;
							 }else{
								 
								// First frame at level 1 draws bitmap 2 and marks the punch as
								// shown.
								if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){
						        
								canvas.drawBitmap(
						        b_speaker[2], 
						    	width_canvas / 2 - b_speaker[1].getWidth() / 2,
						    	height_canvas / 2 - b_speaker[1].getHeight() / 2 + sp_y_offset, 
						    	null);
						        
								}else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){
									
									canvas.drawBitmap(
									b_speaker[2], 
									x_1,
									y_1, 
									null);
									
								    canvas.drawBitmap(
									b_speaker[2], 
									x_2,
									y_2, 
									null);
									
								}else{   //tweeter and speaker
								    
									    canvas.drawBitmap(
										b_tweeter[2], 
										x_1,
										y_1, 
										null);
										
									    canvas.drawBitmap(
										b_speaker[2], 
										x_2,
										y_2, 
										null);
								    
								}
								
								sc_levels_show[1][0] = true;
							 }
							 
							 // Entering level 1 clears the flags of levels 2 and 3 and the level-0
							 // flag [0][1], so a rise back to a louder level punches again.
							 sc_levels_show[0][1] = false;
							 sc_levels_show[2][0] = false;
							 sc_levels_show[2][1] = false;
							 sc_levels_show[3][0] = false;
							 sc_levels_show[3][1] = false;
							 
					 }else{//level 0
							
						 // Level 0: above an eighth of the peak, drawn at rest. Each such frame
						 // lowers sc_max by one extra step, so in quiet passages the thresholds
						 // follow the level down sooner.
						 if(v_mo > sc_levels_values[0][0]){
						
								if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){
							        
									canvas.drawBitmap(
							        b_speaker[1], 
							    	width_canvas / 2 - b_speaker[1].getWidth() / 2,
							    	height_canvas / 2 - b_speaker[1].getHeight() / 2 + sp_y_offset, 
							    	null);
							        
								}else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){
									
									canvas.drawBitmap(
									b_speaker[1], 
									x_1,
									y_1, 
									null);
									
								    canvas.drawBitmap(
									b_speaker[1], 
									x_2,
									y_2, 
									null);
									
								}else{   //tweeter and speaker
								    
									canvas.drawBitmap(
									b_tweeter[1], 
									x_1,
									y_1, 
									null);
									
								    canvas.drawBitmap(
									b_speaker[1], 
									x_2,
									y_2, 
									null);
								    
								}
								
								sc_levels_show[0][1] = true;
								sc_levels_show[1][0] = false;
								sc_levels_show[1][1] = false;
								sc_levels_show[2][0] = false;
								sc_levels_show[2][1] = false;
								sc_levels_show[3][0] = false;
								sc_levels_show[3][1] = false;
								
								sc_max--;
								
						 }else{ //level 0.
								
								// At or below an eighth of the peak, including silence, the
								// speaker rests, every flag is cleared and the peak decays the
								// same way as at level 0.
								if(pref_speaker_count == COMPOSITION_ONE_SPEAKER){
							        
									canvas.drawBitmap(
							        b_speaker[1], 
							    	width_canvas / 2 - b_speaker[1].getWidth() / 2,
							    	height_canvas / 2 - b_speaker[1].getHeight() / 2 + sp_y_offset, 
							    	null);
							        
								}else if(pref_speaker_count == COMPOSITION_TWO_SPEAKERS){
									
									canvas.drawBitmap(
									b_speaker[1], 
									x_1,
									y_1, 
									null);
									
								    canvas.drawBitmap(
									b_speaker[1], 
									x_2,
									y_2, 
									null);
									
								}else{   //tweeter and speaker
								    
									canvas.drawBitmap(
									b_tweeter[1], 
									x_1,
									y_1, 
									null);
									
								    canvas.drawBitmap(
									b_speaker[1], 
									x_2,
									y_2, 
									null);
								    
								}
								
								sc_levels_show[0][0] = false;
								sc_levels_show[0][1] = false;
								sc_levels_show[1][0] = false;
								sc_levels_show[1][1] = false;
								sc_levels_show[2][0] = false;
								sc_levels_show[2][1] = false;
								sc_levels_show[3][0] = false;
								sc_levels_show[3][1] = false;
								
								sc_max--;
						 }
					 }
				}
			
			}
			
			}
			
			// sc_max is an int, so this compound assignment truncates. A positive peak of 10
			// becomes (int)9.8 = 9, and 0 stays 0. Every frame therefore lowers a positive peak by
			// 1, and quiet frames lower it by 2.
			sc_max -= 0.2;
			
		}
		
		/**
		 * Draws 32 bars across the canvas bottom, using heights from onCaptureAudio and a peak
		 * marker above each bar.
		 */
		private void onEqDraw(Canvas canvas){
			
			// Bar bounds use integer math. On a 1080 px canvas, bar 5 starts at 5400 / 32 = 168
			// and is 1080 / 32 = 33 px wide, leaving a 1 px gap, so it ends at 200.
			for (int i = 0; i < v_N/eq_N_scale;i++){
	        	
	        	// pref_beq_dash 0 draws a solid bar, and any other value draws 3 px segments on a
	        	// 5 px pitch.
	        	if(pref_beq_dash == 0){
	        		
	        		canvas.drawRect(
        			width_canvas * i / (v_N / eq_N_scale),
	    			height_canvas - eq_magn_pix_show[i],
	    			width_canvas * i / (v_N / eq_N_scale) + width_canvas / (v_N / eq_N_scale) - 1,
	    			height_canvas	,
					p_eq);
	        		
	        	}else{
	        		
	        		// A 129.6 px bar becomes 25 segments, and the top segment starts 123 px above
	        		// the bottom.
	        		int count = (int)(eq_magn_pix_show[i] / 5);
	        		
	        		for(int ii = 0; ii < count; ii++){
	        		
	        		canvas.drawRect(
		            width_canvas * i / (v_N / eq_N_scale),
	        		height_canvas - 3 - ii*5,
		        	width_canvas * i / (v_N / eq_N_scale) + width_canvas / (v_N / eq_N_scale) - 1,
		        	height_canvas - ii*5	,
		        	p_eq);
	        		
	        		}
	        		
	        	}
	        	
				// The falling marker jumps up to the bar's current height whenever the bar reaches
				// above it.
				if( eq_top_y[i] < eq_magn_pix_show[i] ){
					eq_top_y[i] = eq_magn_pix_show[i];
				}
	        	
	        	// pref_beq_top 1 puts the marker directly on the bar. Any other value draws the
	        	// falling marker.
	        	if(pref_beq_top == 1){
	        		
	        		canvas.drawRect(
        			width_canvas * i / (v_N / eq_N_scale),
	    			height_canvas - eq_magn_pix_show[i] - 5,
	    			width_canvas * i / (v_N / eq_N_scale) + width_canvas / (v_N / eq_N_scale) - 1,
	    			height_canvas - eq_magn_pix_show[i],
					p_eq_top);
	        		
	        	}else{
	        		
	    	        	
	        		canvas.drawRect(
    			    	width_canvas * i / (v_N / eq_N_scale),
	    				height_canvas - eq_top_y[i] - 5,
	    				width_canvas * i / (v_N / eq_N_scale) + width_canvas / (v_N / eq_N_scale) - 1,
	    				height_canvas - eq_top_y[i],
	    				p_eq_top);    
	        		
	        		
		        	 // Per-frame fall speed by pref_beq_top_speed: 0.5, 1, 1.7 or 2.7 px, with any
		        	 // value above 2 using 2.7. The fall stops once the marker goes below 0, so it
		        	 // rests just under the baseline.
		        	 if( pref_beq_top_speed == 0 ){
			        		if(eq_top_y[i] >= 0){
			        			eq_top_y[i] = eq_top_y[i] - 0.5f;
			        		}
			         }else if( pref_beq_top_speed == 1 ){
			        		if(eq_top_y[i] >= 0){
			        			eq_top_y[i] = eq_top_y[i] - 1f;
			        		}
			         }else if( pref_beq_top_speed == 2 ){
			        		if(eq_top_y[i] >= 0){
			        			eq_top_y[i] = eq_top_y[i] - 1.7f;
			        		}
			         }else{
		        		if(eq_top_y[i] >= 0){
		        			eq_top_y[i] = eq_top_y[i] - 2.7f;
		        		}
		        	 }

	        	
	        	}

			}

		}
		
		/**
		 * Draws one frame. The order matters: any pending rebuild runs first, the full-size
		 * background erases the previous frame with the rims already in it, and audio is sampled
		 * before the speaker frame is chosen. The ring and bars are drawn last, so they lie on
		 * top.
		 */
		private void onDraw(Canvas canvas) {
			
			// The rebuild is done here rather than in the preference listener, so layout, bitmaps
			// and the drawing code all change between two frames.
			if(pref_engine_reinit){
				
				onEngineInit(0,0);
				
			}
			
			canvas.drawBitmap(b_back, new Matrix(), null);
	    	
	    	// Capture happens inside the draw loop, so v_mo and the bar heights change only while
	    	// frames are being drawn.
	    	onCaptureAudio();
	    	
	        onScaleDraw(canvas);
	    	
			if(pref_speaker_wave){
			
				onWaveDraw(canvas);
			
			}
	    	
	    	if(pref_beq_enable){
	    		
				onEqDraw(canvas);
				
			}
	    	
			// Fills a button-bar-high strip below the display height with p_bars. Its colour is
			// never set, so it is Paint's default black.
			canvas.drawRect(0, height_canvas, width_canvas, height_canvas + height_buttons, p_bars);
	        
		}
		
		void themeParamsSave(){
				
            String[] t_back = new String[9];
            SharedPreferences.Editor ed = sharedPreferences.edit(); 
            
            ed.putString(PREF_BACKGROUND, t_back[pref_theme]); 
            ed.putString(PREF_SPEAKER,"1");
            ed.putString(PREF_SPEAKER_FIGURATION,"3");
            ed.putString(PREF_TWEETER,"2");
            ed.putString(PREF_TWEETER_FIGURATION,"1");
            ed.putString(PREF_WAVE_COLOR,"0");
            ed.putString(PREF_BEQ,"0");
            ed.putString(PREF_BEQ_OPACITY,"2");
            ed.putString(PREF_BEQ_TOP_COLOR,"2");
            ed.commit(); 
					
		}
		
		void paramsLoad(){
			
			
			
		}
		
		private void engineLoad(){
			
			
			
		}
		
		private void engineReload(){
			
			
			
		}
		
		private void resourcesLoad(){
			
			
			
		}
        
		/**
		 * Copies preferences into the working fields. With fullInit every branch except PREF_THEME
		 * runs, and otherwise only the branch whose key matches runs. With engineReinit each
		 * matched branch raises pref_engine_reinit, so the next onDraw rebuilds. The
		 * non-short-circuit | evaluates key.equals in every case, so key must not be null.
		 */
		private void onPreferencesInit(SharedPreferences sp, String key, boolean engineReinit, boolean fullInit){
			
			Log.v(LOG, "onPreferencesInit() key = " + key );
			
	        if( key.equals(PREF_BACKGROUND) | fullInit){
	        	
	    		pref_background = Integer.parseInt(sp.getString(PREF_BACKGROUND, "0"));
	    		
	    		if(engineReinit){
	    			
	    			pref_engine_reinit = true;
		    		
	    		}

	        }
	        // A theme change writes a full preset through onThemeSet. Its commit then fires this
	        // listener again for each changed key, so those fields are reloaded and a rebuild is
	        // requested.
	        if( key.equals(PREF_THEME) ){
		    		pref_theme = Integer.parseInt(sp.getString(PREF_THEME, "6"));
		    		onThemeSet(pref_theme);
		    		if(engineReinit){
		    			
						pref_engine_reinit = true;
			    		
		    		}
	        }
			if( key.equals(PREF_SPEAKER) | fullInit){
	    		pref_speaker = Integer.parseInt(sp.getString(PREF_SPEAKER, "3"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}

			if( key.equals(PREF_SPEAKER_FIGURATION) | fullInit ){
	    		pref_speaker_figuration = Integer.parseInt(sp.getString(PREF_SPEAKER_FIGURATION, "4"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}

			if( key.equals(PREF_SPEAKER_COUNT) | fullInit){
	    		pref_speaker_count = Integer.parseInt(sp.getString(PREF_SPEAKER_COUNT, "0"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}
			
			if( key.equals(PREF_SPEAKER_BAND) | fullInit){
	    		pref_speaker_band = Integer.parseInt(sp.getString(PREF_SPEAKER_BAND, "0"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}
			
			if(key.equals(PREF_SPEAKER_WAVE) | fullInit){
		    		pref_speaker_wave = sp.getBoolean(PREF_SPEAKER_WAVE, false);
		    		if(engineReinit){
		    			
						pref_engine_reinit = true;
			    		
		    		}
			}

			if(key.equals(PREF_SPEAKER_VIBRO) | fullInit){
	    		pref_speaker_vibro = sp.getBoolean(PREF_SPEAKER_VIBRO, true);
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}

			}
			
			if( key.equals(PREF_TWEETER) | fullInit){
	    		pref_tweeter = Integer.parseInt(sp.getString(PREF_TWEETER, "4"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}
			
			if( key.equals(PREF_TWEETER_FIGURATION) | fullInit ){
	    		pref_tweeter_figuration = Integer.parseInt(sp.getString(PREF_TWEETER_FIGURATION, "3"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}

			if(key.equals(PREF_NO_MUSIC_ENABLE) | fullInit){
	    		pref_no_music_enable = sp.getBoolean(PREF_NO_MUSIC_ENABLE, true);
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}

			}
			
			if( key.equals(PREF_WAVE_COLOR) | fullInit){
				
	    		pref_wave_color = Integer.parseInt(sp.getString(PREF_WAVE_COLOR, "0"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}
			
			if( key.equals(PREF_BEQ) | fullInit){
	    		pref_beq = Integer.parseInt(sp.getString(PREF_BEQ, "0"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}
			
			// Maps the opacity index to alpha: 0 gives 255, 1 gives 200, 2 gives 150, 3 gives 100,
			// 4 gives 50, and anything else gives 0.
			if( key.equals(PREF_BEQ_OPACITY) | fullInit){
	    		pref_beq_opacity = Integer.parseInt(sp.getString(PREF_BEQ_OPACITY, "3"));

	    		if(pref_beq_opacity==0){
	    			pref_beq_opacity_value = 255;
	    		}else if(pref_beq_opacity==1){
	    			pref_beq_opacity_value = 200;
	    		}else if(pref_beq_opacity==2){
	    			pref_beq_opacity_value = 150;
	    		}else if(pref_beq_opacity==3){
	    			pref_beq_opacity_value = 100;
	    		}else if(pref_beq_opacity==4){
	    			pref_beq_opacity_value = 50;
	    		}else{
	    			pref_beq_opacity_value = 0;
	    		}
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}
			
			if( key.equals(PREF_BEQ_TOP) | fullInit){
	    		pref_beq_top = Integer.parseInt(sp.getString(PREF_BEQ_TOP, "0"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}
			
			if( key.equals(PREF_BEQ_DASH) | fullInit){
	    		pref_beq_dash = Integer.parseInt(sp.getString(PREF_BEQ_DASH, "1"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}

			if( key.equals(PREF_BEQ_TOP_SPEED) | fullInit){
	    		pref_beq_top_speed = Integer.parseInt(sp.getString(PREF_BEQ_TOP_SPEED, "1"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}

			}
			
			if( key.equals(PREF_BEQ_TOP_COLOR) | fullInit){
	    		pref_beq_top_color = Integer.parseInt(sp.getString(PREF_BEQ_TOP_COLOR, "0"));
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}

			}
			
			if(key.equals(PREF_BEQ_ARC) | fullInit){
		    		pref_beq_arc = sp.getBoolean(PREF_BEQ_ARC, false);
		    		if(engineReinit){
		    			
						pref_engine_reinit = true;
			    		
		    		}

			}
			
			if( key.equals(PREF_BEQ_NO_MUSIC_ENABLE) | fullInit ){
				
	    		pref_beq_no_music_enable = sp.getBoolean(PREF_BEQ_NO_MUSIC_ENABLE, true);
	    		
	    		if(engineReinit){
	    			
					pref_engine_reinit = true;
		    		
	    		}
			}
			
			if(key.equals(PREF_BEQ_ENABLE) | fullInit){
		    		pref_beq_enable = sp.getBoolean(PREF_BEQ_ENABLE, true);
		    		
		    		if(engineReinit){
		    			
						pref_engine_reinit = true;
			    		
		    		}

			}
			
		}
		
        /**
         * Writes one preset of background, speaker, rim, tweeter and colour indices as strings,
         * the same indices resourcesReload and onEngineInit switch on. Values outside 0 to 7 take
         * the last preset. Speaker count, wave and equalizer switches are left unchanged.
         */
        private void onThemeSet(int pref_set){
        	
        	SharedPreferences sp = SpeakerService.this.getSharedPreferences(PREFERENCES, MODE_PRIVATE); 
            SharedPreferences.Editor ed = sp.edit();
			
			if(pref_set == 0){
				
				ed.putString(PREF_BACKGROUND, "3");
				ed.putString(PREF_SPEAKER, "1");
				ed.putString(PREF_SPEAKER_FIGURATION, "3");
				ed.putString(PREF_TWEETER, "2");
				ed.putString(PREF_TWEETER_FIGURATION, "1");
				ed.putString(PREF_WAVE_COLOR, "0");
				ed.putString(PREF_BEQ, "0");
				ed.putString(PREF_BEQ_OPACITY, "2");
				ed.putString(PREF_BEQ_TOP_COLOR, "2");

				
			}else if(pref_set == 1){
				
				ed.putString(PREF_BACKGROUND, "2");
				ed.putString(PREF_SPEAKER, "0");
				ed.putString(PREF_SPEAKER_FIGURATION, "2");
				ed.putString(PREF_TWEETER, "0");
				ed.putString(PREF_TWEETER_FIGURATION, "0");
				ed.putString(PREF_WAVE_COLOR, "0");
				ed.putString(PREF_BEQ, "0");
				ed.putString(PREF_BEQ_OPACITY, "2");
				ed.putString(PREF_BEQ_TOP_COLOR, "2");

				
			}else if(pref_set == 2){
				
				ed.putString(PREF_BACKGROUND, "1");
				ed.putString(PREF_SPEAKER, "1");
				ed.putString(PREF_SPEAKER_FIGURATION, "3");
				ed.putString(PREF_TWEETER, "1");
				ed.putString(PREF_TWEETER_FIGURATION, "1");
				ed.putString(PREF_WAVE_COLOR, "0");
				ed.putString(PREF_BEQ, "0");
				ed.putString(PREF_BEQ_OPACITY, "2");
				ed.putString(PREF_BEQ_TOP_COLOR, "1");

			}else if(pref_set == 3){
				
				ed.putString(PREF_BACKGROUND, "0");
				ed.putString(PREF_SPEAKER, "0");
				ed.putString(PREF_SPEAKER_FIGURATION, "2");
				ed.putString(PREF_TWEETER, "2");
				ed.putString(PREF_TWEETER_FIGURATION, "0");
				ed.putString(PREF_WAVE_COLOR, "0");
				ed.putString(PREF_BEQ, "0");
				ed.putString(PREF_BEQ_OPACITY, "2");
				ed.putString(PREF_BEQ_TOP_COLOR, "0");

			}else if(pref_set == 4){
				
				ed.putString(PREF_BACKGROUND, "0");
				ed.putString(PREF_SPEAKER, "1");
				ed.putString(PREF_SPEAKER_FIGURATION, "3");
				ed.putString(PREF_TWEETER, "1");
				ed.putString(PREF_TWEETER_FIGURATION, "1");
				ed.putString(PREF_WAVE_COLOR, "0");
				ed.putString(PREF_BEQ, "0");
				ed.putString(PREF_BEQ_OPACITY, "3");
				ed.putString(PREF_BEQ_TOP_COLOR, "8");

			}else if(pref_set == 5){
				
				ed.putString(PREF_BACKGROUND, "4");
				ed.putString(PREF_SPEAKER, "2");
				ed.putString(PREF_SPEAKER_FIGURATION, "0");
				ed.putString(PREF_TWEETER, "2");
				ed.putString(PREF_TWEETER_FIGURATION, "2");
				ed.putString(PREF_WAVE_COLOR, "0");
				ed.putString(PREF_BEQ, "0");
				ed.putString(PREF_BEQ_OPACITY, "3");
				ed.putString(PREF_BEQ_TOP_COLOR, "1");
				
			}else if(pref_set == 6){
				
				ed.putString(PREF_BACKGROUND, "0");
				ed.putString(PREF_SPEAKER, "3");
				ed.putString(PREF_SPEAKER_FIGURATION, "4");
				ed.putString(PREF_TWEETER, "4");
				ed.putString(PREF_TWEETER_FIGURATION, "3");
				ed.putString(PREF_WAVE_COLOR, "0");
				ed.putString(PREF_BEQ, "0");
				ed.putString(PREF_BEQ_OPACITY, "3");
				ed.putString(PREF_BEQ_TOP_COLOR, "0");
				
			}else if(pref_set == 7){
				
				ed.putString(PREF_BACKGROUND, "4");
				ed.putString(PREF_SPEAKER, "4");
				ed.putString(PREF_SPEAKER_FIGURATION, "4");
				ed.putString(PREF_TWEETER, "4");
				ed.putString(PREF_TWEETER_FIGURATION, "4");
				ed.putString(PREF_WAVE_COLOR, "0");
				ed.putString(PREF_BEQ, "1");
				ed.putString(PREF_BEQ_OPACITY, "1");
				ed.putString(PREF_BEQ_TOP_COLOR, "0");
				
			}else{
				
				ed.putString(PREF_BACKGROUND, "1");
				ed.putString(PREF_SPEAKER, "3");
				ed.putString(PREF_SPEAKER_FIGURATION, "8");
				ed.putString(PREF_TWEETER, "1");
				ed.putString(PREF_TWEETER_FIGURATION, "8");
				ed.putString(PREF_WAVE_COLOR, "0");
				ed.putString(PREF_BEQ, "0");
				ed.putString(PREF_BEQ_OPACITY, "3");
				ed.putString(PREF_BEQ_TOP_COLOR, "1");

			}

			// commit writes synchronously, and each changed key is reported to the registered
			// listener, which is how the preset reaches the working fields.
			ed.commit();
		}

		/**
		 * Updates only the changed key, with engineReinit true, so the rebuild is deferred to the
		 * next onDraw and is not done in this callback.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

			Log.v(LOG, "onSharedPreferenceChange() key = " + key );
			
	        onPreferencesInit(sp, key, true, false);
	        
			if(key.equals(PREF_THEME)){
			}
	     	
		}
    }
}
