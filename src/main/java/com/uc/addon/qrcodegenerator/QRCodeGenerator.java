/*
 * A full-screen activity that turns the "url" extra into a QR code bitmap and shows it on a card
 * that slides down into place. onCreate builds every view in code, encodes the bitmap, hides the
 * card, starts the dot animation and posts RootRevealTask. The slide's start listener shows the
 * "producing" panel. Its end listener puts in the code, switches the share control to its active
 * look and stops the dots. Share writes the bitmap as a PNG under tmpDir and passes an ACTION_SEND
 * intent to the browser. Close, or a share whose save succeeds, finishes the activity.
 */
package com.uc.addon.qrcodegenerator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.uc.addon.lang.LocalizedStrings;
import com.uc.addon.sdk.remote.Browser;
import com.uc.addon.sdk.remote.protocol.ToastBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

public class QRCodeGenerator extends Activity implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener,Animation.AnimationListener
{
	/**
	 * Set through setBrowser before launch; used for the encode-failure toast and for sharing.
	 */
	private static Browser browser = null;
	/**
	 * Computed once at class load under the external storage root, e.g.
	 * "<root>/UCDownloads/shareImage/"; tmpDir adds "tmp/". When storage is not mounted the root
	 * reads "null", a folder that can't be made, so saveBitmap returns false and nothing is shared.
	 */
	public static String shareImageDir = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : null) + "/UCDownloads/shareImage/"; // 分享图片路径
    public static String tmpDir = shareImageDir + "tmp/";
    /**
     * A fixed name, so each share overwrites the previous image at tmpDir + shareFileName.
     */
    public static String shareFileName = "TMPSHARING00000.png";
	/**
	 * View ids that let onTouch and onClick tell the two buttons apart; as constant fields they
	 * can serve as case labels.
	 */
	private final int closeButtonId = 99999999;
	private final int shareButtonId = 98954645;
	
	/**
	 * Package-visible because RootRevealTask shows and animates it.
	 */
	RelativeLayout rootLayout = null;					// -----------以下是构成布局的元素--------------//
	private Bitmap qrBitmap = null;
	private FrameLayout qrContainer = null;
	private TextView scanHint = null;
	private RelativeLayout producingLayout = null;
	private LinearLayout buttonBar = null;
	private FrameLayout shareContainer = null;
	private FrameLayout closeContainer = null;
	private DotIndicator loadingDots = null;
	private ImageView headerMask = null;	
	DisplayMetrics displayMetrics = null;	
	private ImageButton closeButton = null;
	private ImageButton shareButton = null;
	private ImageView qrImageView = null;
	private ImageView successIcon = null;
	private ImageView loadingIcon = null;	
	private TextView produceText = null;
	private ImageView dividerLine = null;
	private ImageView separator = null;		
	private ImageView shareIcon = null;
	private TextView shareLabel = null;
	private ImageView closeIcon = null;
	private TextView closeLabel = null;		
	private FrameLayout rootFrame = null;
	
	/**
	 * Taken from the launching intent's "url" extra; this is the text that gets encoded.
	 */
	String url = null;	                 // 二维码内容
	TextView titleText = null;			
	Drawable spareDrawable1 = null;
	Drawable spareDrawable2 = null;
	Drawable spareDrawable3 = null;	
	/**
	 * Moves the card from Relative_width_run above its place down to it over 1100 ms, with this
	 * activity as listener.
	 */
	TranslateAnimation slideAnimation = null;	
	/**
	 * Created along with the activity on the main thread, so the delayed RootRevealTask also runs
	 * there.
	 */
	private Handler handler = new Handler();

	
	/**
	 * Stores the browser for every instance; ExtensionQRCodeGenerator calls this before starting
	 * the activity.
	 */
	public static void setBrowser(Browser mbrowser)
	{
		browser =mbrowser;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);	
	    // Must come before setContentView, which happens at the end of onCreate.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐去标题栏
	    Bundle extras = getIntent().getExtras();
	    // getExtras is used without a check, so the activity expects to be started with the "url"
	    // extra, as ExtensionQRCodeGenerator does.
	    url =extras.getString("url");   // 二维码内容
	    rootFrame = new FrameLayout(this); // 根Frame
	    rootLayout = new RelativeLayout(this);
	    buttonBar = new LinearLayout(this);
	    producingLayout = new RelativeLayout(this);
	    qrContainer = new FrameLayout(this);
	    scanHint = new TextView(this);
	    headerMask = new ImageView(this);
	    qrImageView = new ImageView(this);
	    closeButton = new ImageButton(this);
	    shareButton = new ImageButton(this);
	    successIcon = new ImageView(this);
		loadingIcon = new ImageView(this);	
		produceText = new TextView(this);
		shareIcon = new ImageView(this);
		shareLabel = new TextView(this);
		closeIcon = new ImageView(this);
		closeLabel = new TextView(this);	
		dividerLine = new ImageView(this);		
		shareContainer = new FrameLayout(this);
	    closeContainer = new FrameLayout(this);	
	    separator = new ImageView(this);
	    
		// The share control starts with its inactive icon and color; onAnimationEnd switches both
		// once the code is shown.
		shareIcon.setBackgroundResource(R.drawable.iconshare_inactive);   
		shareIcon.setScaleType(ImageView.ScaleType.CENTER);	                                      //居中显示
		shareLabel.setText(LocalizedStrings.getInstance().getString("share"));             //设置文字资源
		shareLabel.setTextColor(getResources().getColor(R.color.share_inactive));
		shareLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.share_textView));
		closeIcon.setBackgroundResource(R.drawable.icon_close);
		closeIcon.setScaleType(ImageView.ScaleType.CENTER);
		closeLabel.setText(LocalizedStrings.getInstance().getString("close"));
		closeLabel.setTextColor(getResources().getColor(R.color.close));
		closeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.close_textView));
				
	    // A negative fromYDelta, so the card starts above its final spot.
	    slideAnimation = new TranslateAnimation(0,0,-(int)getResources().getDimension(R.dimen.Relative_width_run),0);    //动画
	    slideAnimation.setDuration(1100);
	    slideAnimation.setAnimationListener(this);
	    
	    headerMask.setBackgroundColor(Color.TRANSPARENT);
	    scanHint.setText(LocalizedStrings.getInstance().getString("QRcode_scan"));                 //设置帮助资源
	    scanHint.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)getResources().getDimension(R.dimen.textViewCase));
	    scanHint.setTextColor(getResources().getColor(R.color.caseColor));
	    scanHint.setBackgroundResource(R.drawable.examplecase);
	    scanHint.setSingleLine();
		successIcon.setBackgroundResource(R.drawable.printerok);	 
		loadingIcon.setBackgroundResource(R.drawable.loading);
		produceText.setText(LocalizedStrings.getInstance().getString("QRcode_produce"));		
		produceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)getResources().getDimension(R.dimen.text_produce));
		produceText.setTextColor(getResources().getColor(R.color.produce));
		dividerLine.setBackgroundResource(R.drawable.horizonline);
		separator.setBackgroundResource(R.drawable.btnline);
		
		
		// The RelativeLayout BELOW rules below refer to these ids and stack the card from top to
		// bottom: mask 1, scan hint 2, QR frame 3, producing panel 4, divider 5, button bar 6. Id
		// 10 places produceText under loadingIcon. Changing an id means changing the rule that
		// names it.
		headerMask.setId(1);
		scanHint.setId(2);
		qrContainer.setId(3);
		producingLayout.setId(4);
		dividerLine.setId(5);
	    buttonBar.setId(6);
	    loadingIcon.setId(10);
	   	    	    
        // If encoding fails, qrBitmap stays null, so no code is shown, the "toast" message says so,
        // and saveBitmap returns false from its catch.
        try {
			qrBitmap = createQrBitmap(url);
		} catch (WriterException e) {
			browser.util.showToast(ToastBuilder.makeText(LocalizedStrings.getInstance().getString("toast"), Toast.LENGTH_SHORT));
		}
		
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		// Each button gets three listeners: touch recolors its container, click acts, and long
		// click is swallowed.
		closeButton.setOnTouchListener(this);
		closeButton.setOnClickListener(this);
		closeButton.setOnLongClickListener(this);	
		closeButton.setId(closeButtonId);
	    shareButton.setBackgroundColor(Color.TRANSPARENT);
		shareButton.setOnTouchListener(this);
		shareButton.setOnClickListener(this);
		shareButton.setOnLongClickListener(this);
		shareButton.setId(shareButtonId);	
 
		//---------------------------------------此处开始设置布局-----------------------------------------------//
	    RelativeLayout.LayoutParams maskParam = new RelativeLayout.LayoutParams
	    (ViewGroup.LayoutParams.FILL_PARENT,(int)getResources().getDimension(R.dimen.mask_height));
	    maskParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);	    	    
	    rootLayout.addView(headerMask,maskParam);
	    
	    RelativeLayout.LayoutParams scanParam = new RelativeLayout.LayoutParams
	    (
	       (int)getResources().getDimension(R.dimen.ucIcon_width),
	       (int)getResources().getDimension(R.dimen.ucIcon_height)
	    );
	    scanParam.addRule(RelativeLayout.BELOW, 1);
	    scanParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    scanParam.setMargins(0,(int)getResources().getDimension(R.dimen.textView_top),0,0);
	    scanHint.setGravity(Gravity.CENTER);
	    rootLayout.addView(scanHint,scanParam);
	    
	    // The image view uses the same QACode dimensions that createQrBitmap asks zxing to encode
	    // at.
	    FrameLayout.LayoutParams qrParam = new FrameLayout.LayoutParams((int)getResources().getDimension(R.dimen.QACode_width),(int)getResources().getDimension(R.dimen.QACode_height));
	    qrParam.gravity = Gravity.CENTER;
	    qrContainer.addView(qrImageView,qrParam);
	    // Stays gone until onAnimationEnd has put the bitmap in place.
	    qrContainer.setVisibility(View.GONE);	    
	    RelativeLayout.LayoutParams qrContainerParam = new RelativeLayout.LayoutParams(
	    		ViewGroup.LayoutParams.FILL_PARENT,(int)getResources().getDimension(R.dimen.relativeLayout_QACode));
	    qrContainerParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    qrContainerParam.addRule(RelativeLayout.BELOW, 2);
	    rootLayout.addView(qrContainer,qrContainerParam);
	       
	    RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams
	    (
         (int)getResources().getDimension(R.dimen.icon_width),
	     (int)getResources().getDimension(R.dimen.icon_height)
        );
	    iconParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
	    producingLayout.addView(loadingIcon,iconParam);
	        
	    RelativeLayout.LayoutParams producingParam = new RelativeLayout.LayoutParams
	    (
         (int)getResources().getDimension(R.dimen.text_produce_width),
	     ViewGroup.LayoutParams.WRAP_CONTENT
	    );
	    producingParam.addRule(RelativeLayout.BELOW,10);
	    producingParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    produceText.setGravity(Gravity.CENTER);
	    producingParam.setMargins(0,(int)getResources().getDimension(R.dimen.text_produce_margintop),0,0);
	    producingLayout.addView(produceText,producingParam);
	    // Hidden until the slide starts; onAnimationStart shows it and onAnimationEnd hides it
	    // again.
	    producingLayout.setVisibility(View.GONE);
	    
	    RelativeLayout.LayoutParams rltLayoutParam = new RelativeLayout.LayoutParams
	    (
	       (int)getResources().getDimension(R.dimen.relativeLayout_width),	    	
	       (int)getResources().getDimension(R.dimen.relativeLayout_height)
	    );   
	    rltLayoutParam.addRule(RelativeLayout.BELOW,3);
	    rltLayoutParam.setMargins(0,(int)getResources().getDimension(R.dimen.relative_icon_top),0,
	    		(int)getResources().getDimension(R.dimen.relativeLayout_horizonline));
	    producingLayout.setPadding(0,(int)getResources().getDimension(R.dimen.relative_icon_top),0, 0);
	    rootLayout.addView(producingLayout,rltLayoutParam);

	    RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams
	    (RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    dividerParam.addRule(RelativeLayout.BELOW,4);
	    dividerParam.setMargins((int)getResources().getDimension(R.dimen.horizonline_left), 0,(int)getResources().getDimension(R.dimen.horizonline_right), 0);
	    rootLayout.addView(dividerLine,dividerParam);
	    
	    buttonBar.setOrientation(LinearLayout.HORIZONTAL);	    	     
	    LinearLayout mshareLayout = new LinearLayout(this);	
	    mshareLayout.setOrientation(LinearLayout.HORIZONTAL);
	    LinearLayout.LayoutParams mshareIconParam = new LinearLayout.LayoutParams
	    (
	      (int)getResources().getDimension(R.dimen.mParamsLayoutSharePic_width),
	      (int)getResources().getDimension(R.dimen.mParamsLayoutSharePic_height)
	    );
	    mshareIconParam.gravity = Gravity.CENTER_VERTICAL;
	    mshareLayout.addView(shareIcon,mshareIconParam);
	    LinearLayout.LayoutParams mshareParam = new LinearLayout.LayoutParams(
	    		ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT
	    );
	    mshareParam.gravity = Gravity.CENTER_VERTICAL;
	    mshareParam.setMargins((int)getResources().getDimension(R.dimen.closetext_margin_left), 0, 0, 0);
	    mshareLayout.addView(shareLabel,mshareParam);
	    FrameLayout.LayoutParams shareFrameParam = new FrameLayout.LayoutParams(
	    		FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT
	    );
	    mshareLayout.setGravity(Gravity.CENTER);
	    mshareLayout.setPadding((int)getResources().getDimension(R.dimen.mshare_left), 0, 0, 0);
	    shareContainer.addView(mshareLayout, shareFrameParam);
	    FrameLayout.LayoutParams shareParam = new  FrameLayout.LayoutParams(
	    		FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT
	    );	    
	    shareParam.gravity = Gravity.CENTER_VERTICAL;     
	    shareContainer.addView(shareButton,shareParam);
	    // Width 0 and weight 1 on both button containers split the bar's width equally between
	    // share and close, with the separator at its own width between them.
	    LinearLayout.LayoutParams shareContainerParam = new LinearLayout.LayoutParams
	    (
	    		0,RelativeLayout.LayoutParams.FILL_PARENT
	    );
	    shareContainerParam.gravity = Gravity.CENTER_VERTICAL; 
	    shareContainerParam.weight = 1;
	    shareContainerParam.setMargins((int)this.getResources().getDimension(R.dimen.frame_linear),0, 0, 0);
	    buttonBar.addView(shareContainer, shareContainerParam);

	    LinearLayout.LayoutParams midParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
	    midParam.gravity = Gravity.CENTER_HORIZONTAL;	    
	    buttonBar.addView(separator,midParam);
	    
	    
	    LinearLayout mcloseLayout = new LinearLayout(this);	
	    mcloseLayout.setOrientation(LinearLayout.HORIZONTAL);
	    LinearLayout.LayoutParams mcloseIconParam = new LinearLayout.LayoutParams
	    (
	      (int)getResources().getDimension(R.dimen.mParamsLayoutSharePic_width),
	      (int)getResources().getDimension(R.dimen.mParamsLayoutSharePic_height)
	    );
	    mcloseIconParam.gravity = Gravity.CENTER_VERTICAL;
	    mcloseLayout.addView(closeIcon,mcloseIconParam);
	    LinearLayout.LayoutParams mcloseParam = new LinearLayout.LayoutParams
	    (
	       ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT
	    );
	    mcloseParam.gravity = Gravity.CENTER_VERTICAL;
	    mcloseParam.setMargins((int)getResources().getDimension(R.dimen.closetext_margin_left), 0, 0, 0);
	    mcloseLayout.addView(closeLabel,mcloseParam);
	    FrameLayout.LayoutParams mcloseFrameParam = new FrameLayout.LayoutParams
	    (
	      FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT
	    );
	    mcloseLayout.setGravity(Gravity.CENTER);
	    mcloseLayout.setPadding(0, 0, (int)getResources().getDimension(R.dimen.mclose_right), 0);
	    closeContainer.addView(mcloseLayout, mcloseFrameParam);
	    
	    FrameLayout.LayoutParams closeParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
	    closeContainer.addView(closeButton,closeParam);
	    LinearLayout.LayoutParams closeContainerParam = new LinearLayout.LayoutParams(0,FrameLayout.LayoutParams.FILL_PARENT);	    
	    closeContainerParam.weight = 1;
	    closeContainerParam.gravity = Gravity.CENTER_VERTICAL;
	    closeContainerParam.setMargins(0, 0, (int)this.getResources().getDimension(R.dimen.frame_linear), 0);
	    buttonBar.addView(closeContainer, closeContainerParam);
	    
		RelativeLayout.LayoutParams verticalParam = new RelativeLayout.LayoutParams
	    (
	     RelativeLayout.LayoutParams.FILL_PARENT,(int)getResources().getDimension(R.dimen.verticalLine_height)
	    );
	    verticalParam.addRule(RelativeLayout.BELOW, 5);
	    verticalParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    rootLayout.addView(buttonBar, verticalParam);
		rootLayout.setBackgroundResource(R.drawable.papers);
		
		FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,(int)getResources().getDimension(R.dimen.relative_vertical)
		);
		rootParam.setMargins((int)getResources().getDimension(R.dimen.relative_padding_left),(int)getResources().getDimension(R.dimen.linearlayout),(int)getResources().getDimension(R.dimen.relative_padding_left),0);		
		rootLayout.setPadding(0,0,0,(int)getResources().getDimension(R.dimen.relative_padding));
		rootParam.gravity = Gravity.CENTER_HORIZONTAL;
		rootFrame.addView(rootLayout, rootParam);
		
		FrameLayout.LayoutParams successImageviewParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,(int)getResources().getDimension(R.dimen.mImageViewLinearLayoutTop_top)
		);
		// The success icon, mask and dots are added after rootLayout in the same FrameLayout, so
		// they draw on top of it.
		rootFrame.addView(successIcon,successImageviewParam);
		
		ImageView imageViewMask = new ImageView(this);
		imageViewMask.setBackgroundResource(R.drawable.mask);
		FrameLayout.LayoutParams imageViewMaskParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,(int)getResources().getDimension(R.dimen.imageViewMask_height)
		);
		imageViewMaskParam.setMargins((int)getResources().getDimension(R.dimen.masktoleft),(int)getResources().getDimension(R.dimen.mask_to_top),(int)getResources().getDimension(R.dimen.masktoright),0);
		imageViewMaskParam.gravity = Gravity.CENTER_HORIZONTAL;
		rootFrame.addView(imageViewMask,imageViewMaskParam);
	    	    
		FrameLayout.LayoutParams dotsParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,(int)getResources().getDimension(R.dimen.dots_height)
		);
		// The constructor makes six dots, and fixDotCount trims them to three after the three
		// drawables are added, which meets start's need for at least two of each. With led_light
		// at index 0, a dot shows led_light once its frame index has fallen to 0. Right after
		// start the frame is [2, 0, 0], so dot 0 shows led_normal and the other two show
		// led_light.
		loadingDots = new DotIndicator(this);
		loadingDots.clearDrawables();
		loadingDots.addDrawable(getResources().getDrawable(R.drawable.led_light));
		loadingDots.addDrawable(getResources().getDrawable(R.drawable.led_normal));
		loadingDots.addDrawable(getResources().getDrawable(R.drawable.led_normal));
		loadingDots.fixDotCount();

		dotsParam.setMargins(0,(int)getResources().getDimension(R.dimen.dots_top),0,0);
		dotsParam.gravity = Gravity.CENTER_HORIZONTAL;
		// The dots sit horizontally centered, dots_top below the frame's top.
		rootFrame.addView(loadingDots,dotsParam);
	    //---------------------------------------------结束设置布局-----------------------------------------------//

		setContentView(rootFrame);
	    // The card stays gone for 120 ms, until RootRevealTask shows it.
	    rootLayout.setVisibility(View.GONE);
	    // The dots run through the wait and the slide; onAnimationEnd stops them.
	    loadingDots.start();
	    handler.postDelayed(new RootRevealTask(this), 120);
	}
	

	/**
	 * Encodes url as a QR code and paints it into an ARGB bitmap. Set modules become opaque black.
	 * The rest stay 0, which is fully transparent, and look white only because onAnimationEnd
	 * gives qrImageView a white background. Throws WriterException when zxing cannot encode the
	 * text.
	 */
	private Bitmap createQrBitmap(String url)  throws WriterException 
	{
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
	    // The UTF-8 hint makes non-ASCII characters in the URL encode as UTF-8 bytes.
	    hints.put(EncodeHintType.CHARACTER_SET,"utf-8");
	    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
	    BitMatrix matrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, 
	    		(int)getResources().getDimension(R.dimen.QACode_width), (int)getResources().getDimension(R.dimen.QACode_height));
	    // Width and height come from the returned matrix, so the pixel array matches whatever size
	    // zxing produced.
	    int width = matrix.getWidth();
	    int height = matrix.getHeight();

	    int[] pixels = new int[width*height];
	    for (int y=0; y<height; y++) 
	    {
	        // Row-major layout: pixel (x, y) sits at y * width + x, so (5, 2) in a 300-wide matrix
	        // is index 605.
	        int offset = y * width;
	        for (int x=0; x<width; x++) 
	        {
	            if (matrix.get(x, y)) 
	            {
	                pixels[offset+x] = Color.BLACK;
	            }
	        }
	    }
	    Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
	    bitmap.setPixels(pixels, 0,width,0,0,width,height);
	    return bitmap;
	}
	
	/**
	 * Writes bm as a PNG named picName in folder path, creating the folder chain first. Returns
	 * true only when compress reports success.
	 */
	private static boolean saveBitmap(Bitmap bm,String path,String picName)
	{
		boolean saved = false;     
    	try 
    	{	
    		ensureDirectory(path);    	
    		File f = new File(path, picName);
    		FileOutputStream fos = new FileOutputStream(f.getPath());
    		try
    		{
			if(bm.compress(Bitmap.CompressFormat.PNG, 100, fos))
			{
		         fos.flush();
		         fos.close();
		         saved = true;
			}
    		}
    		finally
    		{
    			// Runs on every path, including a compress that returns false or throws, so the
    			// stream is always closed.
    			fos.close();
    		}
    	} 
    	catch (Exception e) 
    	{    		
    	}
    	 return saved;
	}
	
	// Creates each missing directory of the path, parents first
	private static void ensureDirectory(String path)
	{
		if(path == null )return;         
		// A path that is not split into several parts by "/" is made directly as a single
		// directory.
		if (path.split("/").length == 1)
		{   
			makeDirectory(path);                       
			return;
		}
		// Finds the parent by dropping the last character (the trailing "/") and cutting after the
		// last remaining "/", so "/a/b/tmp/" gives "/a/b/". Parents are made before the path
		// itself because makeDirectory creates only one level.
		int start = path.length() - 1;
		String parent = path.substring(0, start);
		int end = parent.lastIndexOf("/") + 1;
		parent = parent.substring(0, end);
		// A parent that splits into one piece ends the recursion without being made.
		if (parent.split("/").length == 1)
		{   
			return;
		}else
		{	                                            
				ensureDirectory(parent);                                          
				makeDirectory(parent);
		}
		makeDirectory(path);
	}
	/**
	 * Makes one directory if it is absent. File.mkdir does not create missing parents, which is
	 * why ensureDirectory orders the calls. If a directory is not made, saveBitmap sees it as an
	 * exception from FileOutputStream and catches it.
	 */
	private static void makeDirectory(String path)
	{
			File f = new File(path);
			if(!f.exists())
			{
				f.mkdir();
			}
	}
	
	/**
	 * Runs when the 1100 ms slide ends.
	 */
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		// The bitmap made in onCreate is set only now; after a failed encode it is null and the
		// image stays empty.
		qrImageView.setImageBitmap(qrBitmap);
		qrImageView.setBackgroundColor(Color.WHITE);
		// The producing panel plays iconchange as it is set gone, and the QR frame becomes visible
		// and plays change.
		Animation loadingOut = AnimationUtils.loadAnimation(this,R.anim.iconchange);
		producingLayout.startAnimation(loadingOut);
		producingLayout.setVisibility(View.GONE);
		qrContainer.setVisibility(View.VISIBLE);
		Animation iconInto = AnimationUtils.loadAnimation(this, R.anim.change);
		qrContainer.startAnimation(iconInto);
		// Switches the share control to its active icon and color.
		shareIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.iconshare));
		shareLabel.setTextColor(getResources().getColor(R.color.share_active));
		loadingDots.stop();
		// Stat ids used here: "0" once the code is shown, "1" after a share.
		ExtensionQRCodeGenerator.reportStat("com.uc.addon.qrcodegenerator","0");
	}
	

	@Override
	public void onAnimationRepeat(Animation animation) {
	
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The producing panel appears as the card starts to slide.
		producingLayout.setVisibility(View.VISIBLE);
	}
	
    /**
     * Clearing "crash_flag" removes the is_crashed_last_time flag set by ExtensionQRCodeGenerator,
     * so its next opening sends no "c3" stat. A run that never reaches onDestroy leaves the flag
     * true.
     */
    @Override
	protected void onDestroy()
	{
		if(this != null)
		{
			SharedPreferences sh = getSharedPreferences("crash_flag", Context.MODE_PRIVATE);
			if(sh != null)
			{
				sh.edit().clear().commit();
			}
		}
		super.onDestroy();
	}

	/**
	 * Gives a pressed look to the container behind the touched button: press_share while down or
	 * moving, and white when the touch ends, is cancelled or falls outside.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
	switch (view.getId()) {
		case closeButtonId:
		{
			switch(event.getAction())
			{ 
			case MotionEvent.ACTION_DOWN: 
			// MOVE keeps the pressed color even when the finger drifts, until up, cancel or
			// outside restores white.
			case MotionEvent.ACTION_MOVE:
				closeContainer.setBackgroundColor(getResources().getColor(R.color.press_share));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				closeContainer.setBackgroundColor(Color.WHITE);
				break;
			}
		}
			break;
			
		case shareButtonId:
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				shareContainer.setBackgroundColor(getResources().getColor(R.color.press_share));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				shareContainer.setBackgroundColor(Color.WHITE);
				break;
			}
		}
		  break;
	}
	
	// Returning true would consume the event and keep onClick from firing; the activity's own
	// onTouchEvent result is passed back instead.
	return super.onTouchEvent(event);
       
	}

   @Override
   public void onClick(View v) 
   {
	     switch (v.getId()) 
	     {
	     	case closeButtonId:
	     	{
	     		closeContainer.setBackgroundColor(Color.WHITE);
	     		finish();
	     	}
	     		break;

	     	case shareButtonId:
	     	{	     		
	     		shareContainer.setBackgroundColor(Color.WHITE);
		    	// Writes the image to tmpDir + shareFileName, the same file the stream Uri below
		    	// points to. When that fails, nothing is shared and the screen stays.
		    	if(!saveBitmap(qrBitmap,tmpDir,shareFileName))
		    	{
		    		break;
		    	}
		    	// This text extra is sent along with the image stream.
		    	Intent intent = new Intent(Intent.ACTION_SEND);
		    	intent.putExtra(Intent.EXTRA_TEXT, LocalizedStrings.getInstance().getString("content"));
		    	intent.setType("text/plain");
		    	// The Uri points at the file saveBitmap just wrote; tmpDir ends in "/", so plain
		    	// concatenation gives the full path.
		    	Uri uri = Uri.fromFile(new File(tmpDir + shareFileName));
		    	// setType replaces the earlier "text/plain", so the intent goes out as
		    	// "image/png".
		    	intent.setType("image/png");
		    	intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		    	// The browser carries out the share.
		    	browser.util.share(intent);		    	
		    	ExtensionQRCodeGenerator.reportStat("com.uc.addon.qrcodegenerator","1");		    	
		    	// Reached only after a successful save; onDestroy then clears the crash flag.
		    	this.finish();
	     	}
		     	break;
	     }
   }
	
  @Override
  public boolean onLongClick(View v) 
  {
      // Returning true consumes every long press on the buttons, so releasing after one does not
      // also run onClick.
      return true;
  }

}
