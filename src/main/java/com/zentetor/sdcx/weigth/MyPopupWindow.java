/*
 * Builds a full-width popup from my_popup_window with two buttons labelled by the caller, both
 * sharing the caller's click listener, and a cancel button that dismisses the popup.
 */
package com.zentetor.sdcx.weigth;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zentetor.sdcx.R;

/**
 * 底部弹出的两个选项（btn_one、btn_two）和取消
 */
public class MyPopupWindow extends PopupWindow {

    public MyPopupWindow(Activity context, View.OnClickListener itemsOnClick, String textOne, String textTwo) {
        super(context);
        // With a null parent, the layout root's own size params are not applied; width and height
        // come from setWidth and setHeight below.
        View view = LayoutInflater.from(context).inflate(R.layout.my_popup_window, null);
        Button btn_one = (Button) view.findViewById(R.id.btn_one);
        Button btn_two = (Button) view.findViewById(R.id.btn_two);
        btn_one.setText(textOne);
        btn_two.setText(textTwo);
        // 两个选项的点击交给调用者
        btn_one.setOnClickListener(itemsOnClick);
        // Because one listener serves both buttons, it has to tell them apart by the View it is
        // passed.
        btn_two.setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup receive key input, so the back key dismisses it.
        setFocusable(true);
        // 有背景时点外面才会关闭
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
