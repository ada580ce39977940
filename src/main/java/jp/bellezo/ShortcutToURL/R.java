package jp.bellezo.ShortcutToURL;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int foreground_color=0x7f060002;
        public static final int primary_color=0x7f060000;
        public static final int secondary_color=0x7f060001;
    }
    public static final class dimen {
        public static final int icon_size=0x7f050000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int shortcut=0x7f020001;
    }
    public static final class id {
        public static final int button1=0x7f070013;
        public static final int button2=0x7f070014;
        public static final int button3=0x7f07000b;
        public static final int checkBox1=0x7f070011;
        public static final int editText1=0x7f070008;
        public static final int editText2=0x7f07000a;
        public static final int imageButton1=0x7f070010;
        public static final int imageView1=0x7f070002;
        public static final int linearLayout1=0x7f070012;
        public static final int listView1=0x7f070000;
        public static final int spinner1=0x7f07000d;
        public static final int tableLayout1=0x7f070006;
        public static final int tableRow1=0x7f070007;
        public static final int tableRow2=0x7f070009;
        public static final int tableRow3=0x7f07000c;
        public static final int tableRow4=0x7f07000e;
        public static final int textView1=0x7f070003;
        public static final int textView2=0x7f070004;
        public static final int textView3=0x7f070001;
        public static final int textView4=0x7f070005;
        public static final int textView5=0x7f07000f;
    }
    public static final class layout {
        public static final int apps=0x7f030000;
        public static final int apps_item=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int error_invalid_path=0x7f04000e;
        public static final int error_no_filer=0x7f04000f;
        public static final int error_no_name=0x7f04000c;
        public static final int error_no_url=0x7f04000d;
        public static final int file_button_text=0x7f040007;
        public static final int icon_dialog_loading_text=0x7f040009;
        public static final int icon_title=0x7f040008;
        public static final int icon_type_default=0x7f04000a;
        public static final int icon_type_history=0x7f04000b;
        public static final int main_icon_compose_icon=0x7f040006;
        public static final int main_icon_title=0x7f040005;
        public static final int main_title_text=0x7f040002;
        public static final int main_title_title=0x7f040001;
        public static final int main_url_text=0x7f040004;
        public static final int main_url_title=0x7f040003;
    }
}
