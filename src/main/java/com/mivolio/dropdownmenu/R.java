package com.mivolio.dropdownmenu;

public final class R {
	public static final class string {
        public static final int action_settings=2131099914;
        public static final int app_name=2131099648;
        public static final int hello_world=2131099913;
    }
	
	public static final class id {
        public static final int rl_menu_head=2131428292;
        public static final int tv_menu_title=2131428293;
        public static final int iv_menu_arrow=2131428294;
        public static final int iv_divider=2131428295;
        public static final int tv_menu_item=2131428296;
        public static final int iv_menu_select=2131428297;
        public static final int lv_menu=2131428421;
        public static final int rl_menu_shadow=2131428422;
    }
	
	public static final class color {
        public static final int default_menu_back=2131165216;
        public static final int default_menu_press_back=2131165217;
        public static final int default_menu_press_text=2131165218;
        public static final int default_menu_text=2131165219;
        public static final int divider=2131165220;
        public static final int white=2131165221;
    }
	
	public static final class drawable {
        public static final int arrow_down=2130837515;
        public static final int arrow_up=2130837516;
        public static final int ico_make=2130837672;
    }
	
	public static final class dimen {
        public static final int activity_horizontal_margin=2131361792;
        public static final int activity_vertical_margin=2131361793;
    }
	
	public static final class layout {
        public static final int menu_item=2130903189;
        public static final int menu_list_item=2130903190;
        public static final int popupwindow_menu=2130903217;
    }
}
