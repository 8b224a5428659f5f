package jp.co.alneto.android.spychecker.provider;

/**
 * 定数クラス
 * 
 */
public final class ProviderConstants {
}
