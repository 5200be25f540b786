/*
 * Holds app-wide constants: directory paths, preference keys, placeholder app identifiers, the
 * table for the drawing-style menu and the color palette. Each ITEM_INFO row is {icon drawable,
 * label string, style id}, and its style ids match the DRAW_* values below. COLORS feeds the color
 * grids. ColorPopWindow indexes COLORS by grid position and treats the entry -2 as a request to
 * open the custom color picker rather than as a color.
 */
package com.lorreza.autodraw.constants;

import com.lorreza.autodraw.R;

public class Constant {

	public static final String DY_APPID    = "YOUR_DY_APP_ID";

	public static final boolean ISDEBUG   = false;
	public static final String MY_URL     = "http://maker.example/ql/home.html";
	/**
	 * Preference key under which IknowDialog stores the state of its "do not show again" checkbox.
	 */
	public static final String IS_CLOSE   = "is_close_knowdialog";
	public static final String APPID  = "YOUR_APP_ID";
	/**
	 * Directory paths start and end with a slash, so a file name can be appended directly.
	 */
	public static final String AUTODRAW_TEMP = "/autodraw/temp/";

	public static final String DRAFT_PATH = "/autodraw/draft/";//草稿保存的路径
	public static final String AUTODRAW_PATH = "/autodraw/test/";//测试保存的路径
	public static final String REDO_PATH = "/autodraw/redoimg/";
	public static final String AUTODRAW_VIDEO = "/autodraw/video/";
	public static final String CARD_CAMERA = "/autodraw/camera/";
	public static final String CARD_DRAW_PIC = "/autodraw/drawpic/";

	public static final String HAVE_SHOW_AUTO_TOAST = "have_show_auto_toast";//手动自动的提示

	public static final String SHOW_TEXT_GUIDE_KEY = "text_guide_key";

	/**
	 * Unlike the other fields, this one is not final, so any code can change it at run time.
	 */
	public static int OFFSET_Y = 0;//偏移字符的高度


	//item图片
	public final static int[][] ITEM_INFO = new int[][]{
			//图标，文字，运算方法id
			{R.drawable.icon_item_sketch,R.string.image_sketch_str,0},
			{R.drawable.icon_item_triangle,R.string.image_triangle_str,14},
			{R.drawable.icon_item_char,R.string.image_char_str,1},
			{R.drawable.icon_item_black,R.string.image_black_str,9},//黑白ascillf
			{R.drawable.icon_item_pixel,R.string.image_pixel_str,8},//像素
			{R.drawable.icon_item_oil,R.string.image_oil_str,10},//油画
			{R.drawable.icon_item_oil1,R.string.image_oil_str2,15},//油画
			{R.drawable.icon_item_line,R.string.image_line_str,2},//线条
			{R.drawable.icon_item_scan,R.string.image_scan_str,3},
			{R.drawable.icon_item_horizal,R.string.image_horizal_str,4},//水平线条
			{R.drawable.icon_item_vertical,R.string.image_vertical_str,5},//垂直线条
			{R.drawable.icon_item_point,R.string.image_point_str,7},
			{R.drawable.icon_item_grid,R.string.image_grid_str,6},//点阵线条
			{R.drawable.icon_item_circle,R.string.image_circle_str,12},
			{R.drawable.icon_item_cartoon,R.string.image_cartoon_str,11},
			{R.drawable.icon_item_fudiao,R.string.image_fudiao_str,13},
			{R.drawable.draw_self,R.string.image_draw_self_str,-1},//自由绘画
			{-1,-1,-2}

	};
	/**
	 * These are style ids. The values 0 to 15 each appear exactly once in the third column of
	 * ITEM_INFO. That column also holds -1 and -2, which fall outside this set.
	 */
	public static final int DRAW_SKETCH = 0;
	public static final int DRAW_CHAR = 1;//字符拼成图片
	public static final int DRAW_LINE = 2;//线条
	public static final int DRAW_SCAN = 3;//点染
	public static final int DRAW_HORIZAL_LINE = 4;//水平线条
	public static final int DRAW_VERTICAL_LINE = 5;//垂直线条
	public static final int DRAW_HV_LINE = 6;//点阵线条
	public static final int DRAW_POINT_SPACE = 7;//像素点填充
	public static final int DRAW_PIXEL_FILL = 8;//像素
	public static final int DRAW_BLACK = 9;//黑白字符
	public static final int DRAW_OIL = 10;//油画
	public static final int DRAW_OIL_2 = 15;//油画
	public static final int DRAW_CARTOON = 11;//卡通漫画
	public static final int DRAW_CIRCLE = 12;
	public static final int DRAW_FUDIAO = 13;//Fudiao
	public static final int DRAW_TRIANGLE = 14;//三角形拼成图片

	//绘画图片颜色
	public final static int COLORS[] = new int[]{
			-1/*白色*/, -10157568, -8323071,-5963775, -2752496, -39424,
			-34992, -65534, -5963723, -10551161,
			-1776412, -11069952, -8049920, -8172544, -25344,
			-2816, -68771, -1776322, -37507, -1703809,
			-5197648, -9882880, -16747981, -16743648, -13515401,
			-3218276, -5318755, -16646394, -1572527, -5469507,
			-10066330, -16747926, -16755067, -16735764, -15616847,
			-16730113, -7152129, -16646658, -16652136, -6570614,
			-16777216/*黑色*/, -13631414, -16646068, -16770208, -14737018,
			-12547383, -11374410, -16711425, -7829368, -2/*自定义*/
	};



}
