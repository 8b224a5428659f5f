package jp.co.alneto.android.spychecker.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views of the app list. An indicator stays null when its check is turned off.
 */
final class AppViewHolder {
    public TextView label;
    public ImageView icon;
    public ImageView method;
    public ImageView personal;
    public ImageView friends;
    public ImageView monitoring;
    public ImageView phone;
    public ImageView sms;
    public ImageView admin;
    public ImageView falsi;
    public ImageView debug;
    public ImageView control;
}
