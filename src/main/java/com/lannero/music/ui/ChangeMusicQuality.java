/*
 * Abstract callback that receives the index of a newly chosen music quality.
 */
package com.lannero.music.ui;

public abstract class ChangeMusicQuality {
    public abstract void onChangeIndex(int index);
}
