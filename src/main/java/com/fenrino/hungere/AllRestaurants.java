package com.fenrino.hungere;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The restaurant-list screen. It is started with "from" and "isPreOrder", or with "searchText"
 * from home's search box, and hosts FragmentAllRestaurants, which reads them from this intent.
 */
public class AllRestaurants extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_restaurants);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new FragmentAllRestaurants())
                    .commit();
        }
    }
}
