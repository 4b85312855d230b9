/*
 * Empty-cart screen that shows the cart_empty layout and the shared options menu. Menu taps go
 * first to MenuUtil and reach the default Activity handling only when MenuUtil returns false.
 */
package com.meldalor.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.util.MenuUtil;

/**
 * Shown in place of the cart while the cart holds no bets. No extras.
 */
public class CartEmpty extends MeldalorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_empty);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meldalor_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = MenuUtil.menuItemClicked(this, item);
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
