package com.dravania.ultraburstcamera;

public final class R {
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
    public static final class style {
        public static final int Animations=0x7f090000;
        public static final int Animations_PopDownMenu=0x7f090001;
        public static final int Animations_PopDownMenu_Center=0x7f090002;
        public static final int Animations_PopDownMenu_Left=0x7f090003;
        public static final int Animations_PopDownMenu_Reflect=0x7f090005;
        public static final int Animations_PopDownMenu_Right=0x7f090004;
        public static final int Animations_PopUpMenu=0x7f090006;
        public static final int Animations_PopUpMenu_Center=0x7f090007;
        public static final int Animations_PopUpMenu_Left=0x7f090008;
        public static final int Animations_PopUpMenu_Reflect=0x7f09000a;
        public static final int Animations_PopUpMenu_Right=0x7f090009;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int gallery=0x7f080001;
        public static final int info=0x7f080002;
        public static final int buy=0x7f080003;
        public static final int burstlist=0x7f080004;
        public static final int preferences=0x7f080005;
        public static final int faces=0x7f080006;
        public static final int exit=0x7f080007;
        public static final int reportproblem=0x7f080008;
    }
    public static final class raw {
        public static final int fastshutter=0x7f060000;
        public static final int fastshutter2=0x7f060001;
    }
    public static final class menu {
        public static final int menu=0x7f0a0000;
        public static final int menulite=0x7f0a0001;
    }
    public static final class layout {
        public static final int action_exposurebar_item=0x7f030000;
        public static final int action_item=0x7f030001;
        public static final int action_seekbar_item=0x7f030002;
        public static final int burstrow=0x7f030003;
        public static final int facedetect=0x7f030004;
        public static final int goodbye=0x7f030005;
        public static final int main=0x7f030006;
        public static final int main_vert=0x7f030007;
        public static final int popup=0x7f030008;
        public static final int viewimage=0x7f030009;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int filenameTexts=0x7f070000;
        public static final int filenameValues=0x7f070001;
    }
    public static final class anim {
        public static final int delaydisappear=0x7f040000;
        public static final int disappear=0x7f040001;
        public static final int disappearout=0x7f040002;
        public static final int grow_from_bottom=0x7f040003;
        public static final int grow_from_bottomleft_to_topright=0x7f040004;
        public static final int grow_from_bottomright_to_topleft=0x7f040005;
        public static final int grow_from_top=0x7f040006;
        public static final int grow_from_topleft_to_bottomright=0x7f040007;
        public static final int grow_from_topright_to_bottomleft=0x7f040008;
        public static final int pump_bottom=0x7f040009;
        public static final int pump_top=0x7f04000a;
        public static final int rail=0x7f04000b;
        public static final int shrink_from_bottom=0x7f04000c;
        public static final int shrink_from_bottomleft_to_topright=0x7f04000d;
        public static final int shrink_from_bottomright_to_topleft=0x7f04000e;
        public static final int shrink_from_top=0x7f04000f;
        public static final int shrink_from_topleft_to_bottomright=0x7f040010;
        public static final int shrink_from_topright_to_bottomleft=0x7f040011;
    }
    public static final class id {
        public static final int arrow_down=0x7f0b0021;
        public static final int arrow_up=0x7f0b0020;
        public static final int bottomtext=0x7f0b0009;
        public static final int burstinfo=0x7f0b0025;
        public static final int burstlist=0x7f0b002a;
        public static final int button1=0x7f0b000f;
        public static final int button2=0x7f0b0010;
        public static final int buy=0x7f0b002d;
        public static final int cameraView=0x7f0b000b;
        public static final int exit=0x7f0b002c;
        public static final int exposure=0x7f0b0001;
        public static final int exposureButton=0x7f0b0017;
        public static final int faceButton=0x7f0b0016;
        public static final int faces=0x7f0b002b;
        public static final int fastrecordinfo=0x7f0b001c;
        public static final int focusButton=0x7f0b0012;
        public static final int gallery=0x7f0b0026;
        public static final int icon=0x7f0b0005;
        public static final int info=0x7f0b0027;
        public static final int layout_root=0x7f0b000c;
        public static final int leftbutton=0x7f0b0023;
        public static final int lightButton=0x7f0b0014;
        public static final int maxText=0x7f0b0004;
        public static final int midText=0x7f0b0003;
        public static final int minText=0x7f0b0002;
        public static final int preferences=0x7f0b0029;
        public static final int progress=0x7f0b001d;
        public static final int progresslayout=0x7f0b001a;
        public static final int reportproblem=0x7f0b0028;
        public static final int rightbutton=0x7f0b0024;
        public static final int scroller=0x7f0b001e;
        public static final int seek=0x7f0b0006;
        public static final int showToolLayout=0x7f0b0011;
        public static final int snapbutton=0x7f0b0019;
        public static final int soundButton=0x7f0b0015;
        public static final int text=0x7f0b000d;
        public static final int text2=0x7f0b000e;
        public static final int thumbnail=0x7f0b0018;
        public static final int title=0x7f0b0000;
        public static final int topLayout=0x7f0b000a;
        public static final int toptext=0x7f0b0008;
        public static final int tracks=0x7f0b001f;
        public static final int writingtocardtext=0x7f0b001b;
        public static final int zoomButton=0x7f0b0013;
        public static final int zoomText=0x7f0b0007;
        public static final int zoomimage=0x7f0b0022;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f020000;
        public static final int action_item_selected=0x7f020001;
        public static final int arrleft=0x7f020002;
        public static final int arrow_down=0x7f020003;
        public static final int arrow_up=0x7f020004;
        public static final int arrright=0x7f020005;
        public static final int btn_mode_switch_knob=0x7f020006;
        public static final int btn_mode_switch_knob_normal=0x7f020007;
        public static final int btn_mode_switch_knob_pressed=0x7f020008;
        public static final int btn_shutter_normal=0x7f020009;
        public static final int focus_focusing=0x7f02000a;
        public static final int ic_exposure=0x7f02000b;
        public static final int ic_face_detect_off=0x7f02000c;
        public static final int ic_face_detect_on=0x7f02000d;
        public static final int ic_viewfinder_flash_off=0x7f02000e;
        public static final int ic_viewfinder_flash_on=0x7f02000f;
        public static final int ic_viewfinder_focus=0x7f020010;
        public static final int ic_viewfinder_sound=0x7f020011;
        public static final int ic_viewfinder_sound_off=0x7f020012;
        public static final int ic_viewfinder_zoom=0x7f020013;
        public static final int icon=0x7f020014;
        public static final int largeicon=0x7f020015;
        public static final int popup=0x7f020016;
        public static final int roundcornershape=0x7f020017;
        public static final int roundcornershape2=0x7f020018;
        public static final int screenshot6=0x7f020019;
        public static final int settings=0x7f02001a;
        public static final int smallicon=0x7f02001b;
    }
}
