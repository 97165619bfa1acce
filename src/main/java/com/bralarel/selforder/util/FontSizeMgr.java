/*
 * Holds public static font sizes read by the UI, grouped by page prefix, and adjusts them once per
 * process for small screens. The field initializers give the default sizes. The first call to
 * init(Activity) marks the class as initialized, sets a static field in SpringEx, and scales every
 * size by 0.8 if the display height is 480 pixels or less. Later calls return at once, so the
 * scaling is applied at most once. Anything that reads these fields before init runs sees the
 * unscaled defaults.
 */
package com.bralarel.selforder.util;

import android.app.Activity;

import com.bralarel.lib.spring.SpringEx;

public class FontSizeMgr {

	/**
	 * Default sizes are plain ints that callers can read and overwrite, and init changes them in
	 * place instead of holding a separate table.
	 */
	public static int foodSuperType_size = 25;
	public static int foodType_size = 14;
	
	/**
	 * With the 0.8 small-screen factor and integer truncation, 40 becomes 32 and 22 becomes 17
	 * (17.6 truncated).
	 */
	public static int coverCompany = 40;
	public static int comSize = 22;
	
	public static int page_yg_id_size =25;
	/**
	 * Initialized from page_yg_id_size, which is declared just above, so it starts at 25;
	 * reordering these declarations could change the value it copies.
	 */
	public static int page_yg_name_size =page_yg_id_size;
	public static int page_yg_nameEn_size =page_yg_id_size;
	public static int page_yg_jianJie_size =18;
	public static int page_yg_btn_size = 25;
	public static int page_yg_sum_size = 25;
	public static int page_yg_price_size = 25;
	public static int page_yg_memberPrice_size =25;
	
	public static int page_ygdt_id_size = 25;
	/**
	 * The name fields here, and in the eg group below, copy page_yg_id_size rather than this
	 * group's own id size, so changing the yg id default also changes them.
	 */
	public static int page_ygdt_name_size =page_yg_id_size;
	public static int page_ygdt_nameEn_size =page_yg_id_size;
	public static int page_ygdt_jianJie_size = 18;
	public static int page_ygdt_btn_size = 25;
	public static int page_ygdt_sum_size = 25;
	public static int page_ygdt_price_size =25;
	public static int page_ygdt_memberPrice_size = 25;
	
	public static int page_eg_id_size = 25;
	/**
	 * As in the ygdt group, the name size is taken from page_yg_id_size.
	 */
	public static int page_eg_name_size =page_yg_id_size;
	public static int page_eg_nameEn_size =page_yg_id_size;
	public static int page_eg_jianJie_size = 18;
	public static int page_eg_btn_size = 25;
	public static int page_eg_sum_size = 25;
	public static int page_eg_price_size = 25;
	public static int page_eg_memberPrice_size = 25;
	
	/**
	 * From this group on, sizes are literals of 16 to 25 and no field is derived from another
	 * field.
	 */
	public static int page_sgpj_id_size = 20;
	public static int page_sgpj_name_size =25;
	public static int page_sgpj_nameEn_size =25;
	public static int page_sgpj_jianJie_size = 16;
	public static int page_sgpj_btn_size =20;
	public static int page_sgpj_sum_size = 20;
	public static int page_sgpj_price_size = 20;
	public static int page_sgpj_memberPrice_size =20;
	
	public static int page_sgdts_id_size =20;
	public static int page_sgdts_name_size = 25;
	public static int page_sgdts_nameEn_size =18;
	public static int page_sgdts_jianJie_size = 16;
	public static int page_sgdts_btn_size = 20;
	public static int page_sgdts_sum_size =20;
	public static int page_sgdts_price_size = 20;
	public static int page_sgdts_memberPrice_size =20;
	
	public static int page_lg_id_size =20;
	public static int page_lg_name_size =20;
	public static int page_lg_nameEn_size =18;
	public static int page_lg_jianJie_size =16;
	public static int page_lg_btn_size =20;
	public static int page_lg_sum_size = 20;
	public static int page_lg_price_size = 20;
	public static int page_lg_memberPrice_size =20;
	
	public static int page_jght_id_size =20;
	public static int page_jght_name_size =20;
	public static int page_jght_nameEn_size =18;
	public static int page_jght_jianJie_size =16;
	public static int page_jght_btn_size =20;
	public static int page_jght_sum_size = 20;
	public static int page_jght_price_size = 20;
	public static int page_jght_memberPrice_size =20;
	
	public static int page_jgst_id_size =20;
	public static int page_jgst_name_size =20;
	public static int page_jgst_nameEn_size =18;
	public static int page_jgst_jianJie_size =16;
	public static int page_jgst_btn_size =20;
	public static int page_jgst_sum_size = 20;
	public static int page_jgst_price_size = 20;
	public static int page_jgst_memberPrice_size=20;
	
	public static int page_jlb_id_size =20;
	public static int page_jlb_name_size = 25;
	public static int page_jlb_nameEn_size =18;
	public static int page_jlb_jianJie_size =16;
	public static int page_jlb_btn_size =20;
	public static int page_jlb_sum_size =20;
	public static int page_jlb_price_size =20;
	public static int page_jlb_memberPrice_size =20;
	
	/**
	 * Guarded by lock; it is set at the start of init so that the small-screen scaling, which
	 * multiplies the current values, is not applied a second time.
	 */
	private static boolean inited = false;
	
	/**
	 * A single private monitor shared by isInited and setInited; it protects only the flag and not
	 * the size fields.
	 */
	private static Object lock = new Object();
	/**
	 * Reads the default display height, so the activity must already have a window manager; after
	 * the first call the argument is not used at all.
	 */
	public static void init(Activity act){
		// Returns early on every later call, since a second pass of setSizeForSmallDev would
		// shrink every size again, for example 25 to 20 and then to 16.
		if(isInited())
			return;
		// The flag is set before any size work, so the sizes count as initialized even if the
		// display query below throws.
		setInited(true);
		// Sets a static value in SpringEx on the first init only, before any sizes are chosen.
		SpringEx.curApkType = 4;
		// The threshold is inclusive: a height of 480 gets scaled and a height of 481 keeps the
		// defaults.
		if(act.getWindowManager().getDefaultDisplay().getHeight()<=480){
			setSizeForSmallDev();
		}
	}
	
	/**
	 * Each read and write takes the same lock, so other threads see the latest flag value.
	 */
	public static boolean isInited(){
		synchronized(lock){
			return inited;
		}
	}
	/**
	 * Clearing the flag lets the next init run again, but sizes already scaled stay scaled and
	 * would be multiplied by 0.8 once more.
	 */
	public static void setInited(boolean _inited){
		synchronized(lock){
			inited = _inited;
		}
	}
	
	/**
	 * Replaces every size with a fixed value instead of scaling it: most become 14, while
	 * foodType_size and comSize become 12 and coverCompany becomes 20.
	 */
	private static void setSizeForPhone(){
		foodSuperType_size = 14;
		foodType_size = 12;
		
		coverCompany = 20;
		comSize = 12;
		
		page_yg_id_size =14;
		// Runs after page_yg_id_size is set to 14 above, so the name sizes also get 14; if these
		// lines were swapped they would keep the older value.
		page_yg_name_size =page_yg_id_size;
		page_yg_nameEn_size =page_yg_id_size;
		page_yg_jianJie_size =14;
		page_yg_btn_size = 14;
		page_yg_sum_size = 14;
		page_yg_price_size = 14;
		page_yg_memberPrice_size =14;
		
		page_ygdt_id_size = 14;
		// Copies the new page_yg_id_size, as in the field defaults.
		page_ygdt_name_size =page_yg_id_size;
		page_ygdt_nameEn_size =page_yg_id_size;
		page_ygdt_jianJie_size = 14;
		page_ygdt_btn_size = 14;
		page_ygdt_sum_size = 14;
		page_ygdt_price_size =14;
		page_ygdt_memberPrice_size = 14;
		
		page_eg_id_size = 14;
		page_eg_name_size =page_yg_id_size;
		page_eg_nameEn_size =page_yg_id_size;
		page_eg_jianJie_size = 14;
		page_eg_btn_size = 14;
		page_eg_sum_size = 14;
		page_eg_price_size = 14;
		page_eg_memberPrice_size = 14;
		
		page_sgpj_id_size = 14;
		page_sgpj_name_size =14;
		page_sgpj_nameEn_size =14;
		page_sgpj_jianJie_size = 14;
		page_sgpj_btn_size =14;
		page_sgpj_sum_size = 14;
		page_sgpj_price_size = 14;
		page_sgpj_memberPrice_size =14;
		
		page_sgdts_id_size =14;
		page_sgdts_name_size = 14;
		page_sgdts_nameEn_size =14;
		page_sgdts_jianJie_size = 14;
		page_sgdts_btn_size = 14;
		page_sgdts_sum_size =14;
		page_sgdts_price_size = 14;
		page_sgdts_memberPrice_size =14;
		
		page_lg_id_size =14;
		page_lg_name_size =14;
		page_lg_nameEn_size =14;
		page_lg_jianJie_size =14;
		page_lg_btn_size =14;
		page_lg_sum_size = 14;
		page_lg_price_size = 14;
		page_lg_memberPrice_size =14;
		
		page_jght_id_size =14;
		page_jght_name_size =14;
		page_jght_nameEn_size =14;
		page_jght_jianJie_size =14;
		page_jght_btn_size =14;
		page_jght_sum_size = 14;
		page_jght_price_size = 14;
		page_jght_memberPrice_size =14;
		
		page_jgst_id_size =14;
		page_jgst_name_size =14;
		page_jgst_nameEn_size =14;
		page_jgst_jianJie_size =14;
		page_jgst_btn_size =14;
		page_jgst_sum_size = 14;
		page_jgst_price_size = 14;
		page_jgst_memberPrice_size=14;
		
		page_jlb_id_size =14;
		page_jlb_name_size = 14;
		page_jlb_nameEn_size =14;
		page_jlb_jianJie_size =14;
		page_jlb_btn_size =14;
		page_jlb_sum_size =14;
		page_jlb_price_size =14;
		page_jlb_memberPrice_size =14;
	}
	
	/**
	 * Multiplies each current value by 0.8 and truncates toward zero, so it depends on the values
	 * at the time of the call; applied to the defaults it turns 25 into 20, 20 into 16, 18 into 14
	 * and 16 into 12.
	 */
	private static void setSizeForSmallDev(){
		// 25 * 0.8 = 20.0, which the cast leaves at 20.
		foodSuperType_size = (int)(foodSuperType_size*0.8);
		// 14 * 0.8 = 11.2, truncated to 11.
		foodType_size = (int)(foodType_size*0.8);
		
		coverCompany = (int)(coverCompany*0.8);
		comSize = (int)(comSize*0.8);
		
		page_yg_id_size =(int)(page_yg_id_size*0.8);
		// Each derived field is scaled from its own current value and not re-copied from
		// page_yg_id_size; both start at 25, so both end at 20.
		page_yg_name_size =(int)(page_yg_name_size*0.8);
		page_yg_nameEn_size =(int)(page_yg_nameEn_size*0.8);
		page_yg_jianJie_size =(int)(page_yg_jianJie_size*0.8);
		page_yg_btn_size = (int)(page_yg_btn_size*0.8);
		page_yg_sum_size = (int)(page_yg_sum_size*0.8);
		page_yg_price_size = (int)(page_yg_price_size*0.8);
		page_yg_memberPrice_size =(int)(page_yg_memberPrice_size*0.8);
		
		page_ygdt_id_size =(int)(page_ygdt_id_size*0.8);
		page_ygdt_name_size =(int)(page_ygdt_name_size*0.8);
		page_ygdt_nameEn_size =(int)(page_ygdt_nameEn_size*0.8);
		page_ygdt_jianJie_size =(int)(page_ygdt_jianJie_size*0.8);
		page_ygdt_btn_size = (int)(page_ygdt_btn_size*0.8);
		page_ygdt_sum_size = (int)(page_ygdt_sum_size*0.8);
		page_ygdt_price_size =(int)(page_ygdt_price_size*0.8);
		page_ygdt_memberPrice_size =(int)(page_ygdt_memberPrice_size*0.8);
		
		page_eg_id_size = (int)(page_eg_id_size*0.8);
		page_eg_name_size =(int)(page_eg_name_size*0.8);
		page_eg_nameEn_size =(int)(page_eg_nameEn_size*0.8);
		page_eg_jianJie_size = (int)(page_eg_jianJie_size*0.8);
		page_eg_btn_size = (int)(page_eg_btn_size*0.8);
		page_eg_sum_size = (int)(page_eg_sum_size*0.8);
		page_eg_price_size = (int)(page_eg_price_size*0.8);
		page_eg_memberPrice_size =(int)(page_eg_memberPrice_size*0.8);
		
		// 20 * 0.8 = 16.0, which gives 16 for most fields in this and the later groups.
		page_sgpj_id_size = (int)(page_sgpj_id_size*0.8);
		page_sgpj_name_size =(int)(page_sgpj_name_size*0.8);
		page_sgpj_nameEn_size =(int)(page_sgpj_nameEn_size*0.8);
		// 16 * 0.8 = 12.8, and the cast truncates it to 12 rather than rounding it to 13.
		page_sgpj_jianJie_size = (int)(page_sgpj_jianJie_size*0.8);
		page_sgpj_btn_size =(int)(page_sgpj_btn_size*0.8);
		page_sgpj_sum_size = (int)(page_sgpj_sum_size*0.8);
		page_sgpj_price_size = (int)(page_sgpj_price_size*0.8);
		page_sgpj_memberPrice_size =(int)(page_sgpj_memberPrice_size*0.8);
		
		page_sgdts_id_size =(int)(page_sgdts_id_size*0.8);
		page_sgdts_name_size = (int)(page_sgdts_name_size*0.8);
		page_sgdts_nameEn_size =(int)(page_sgdts_nameEn_size*0.8);
		page_sgdts_jianJie_size = (int)(page_sgdts_jianJie_size*0.8);
		page_sgdts_btn_size = (int)(page_sgdts_btn_size*0.8);
		page_sgdts_sum_size =(int)(page_sgdts_sum_size*0.8);
		page_sgdts_price_size = (int)(page_sgdts_price_size*0.8);
		page_sgdts_memberPrice_size =(int)(page_sgdts_memberPrice_size*0.8);
		
		page_lg_id_size =(int)(page_lg_id_size*0.8);
		page_lg_name_size =(int)(page_lg_name_size*0.8);
		page_lg_nameEn_size =(int)(page_lg_nameEn_size*0.8);
		page_lg_jianJie_size =(int)(page_lg_jianJie_size*0.8);
		page_lg_btn_size =(int)(page_lg_btn_size*0.8);
		page_lg_sum_size = (int)(page_lg_sum_size*0.8);
		page_lg_price_size = (int)(page_lg_price_size*0.8);
		page_lg_memberPrice_size =(int)(page_lg_memberPrice_size*0.8);
		
		page_jght_id_size =(int)(page_jght_id_size*0.8);
		page_jght_name_size =(int)(page_jght_name_size*0.8);
		page_jght_nameEn_size =(int)(page_jght_nameEn_size*0.8);
		page_jght_jianJie_size =(int)(page_jght_jianJie_size*0.8);
		page_jght_btn_size =(int)(page_jght_btn_size*0.8);
		page_jght_sum_size = (int)(page_jght_sum_size*0.8);
		page_jght_price_size = (int)(page_jght_price_size*0.8);
		page_jght_memberPrice_size =(int)(page_jght_memberPrice_size*0.8);
		
		page_jgst_id_size =(int)(page_jgst_id_size*0.8);
		page_jgst_name_size =(int)(page_jgst_name_size*0.8);
		page_jgst_nameEn_size =(int)(page_jgst_nameEn_size*0.8);
		page_jgst_jianJie_size =(int)(page_jgst_jianJie_size*0.8);
		page_jgst_btn_size =(int)(page_jgst_btn_size*0.8);
		page_jgst_sum_size = (int)(page_jgst_sum_size*0.8);
		page_jgst_price_size = (int)(page_jgst_price_size*0.8);
		page_jgst_memberPrice_size=(int)(page_jgst_memberPrice_size*0.8);
		
		page_jlb_id_size =(int)(page_jlb_id_size*0.8);
		page_jlb_name_size = (int)(page_jlb_name_size*0.8);
		page_jlb_nameEn_size =(int)(page_jlb_nameEn_size*0.8);
		page_jlb_jianJie_size =(int)(page_jlb_jianJie_size*0.8);
		page_jlb_btn_size =(int)(page_jlb_btn_size*0.8);
		page_jlb_sum_size =(int)(page_jlb_sum_size*0.8);
		page_jlb_price_size =(int)(page_jlb_price_size*0.8);
		// The last field in the pass; each field declared above gets its own line in this method,
		// so a new size field is only scaled if a line is added here too.
		page_jlb_memberPrice_size =(int)(page_jlb_memberPrice_size*0.8);
	}
}
