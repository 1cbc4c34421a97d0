/*
 * Shows a screen holding one vertically scrolling RecyclerView; only its layout manager is set
 * here, and no adapter is attached in this code.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SeeAllCategoryActivity extends AppCompatActivity {


    RecyclerView categoryRecycler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all_category);
        categoryRecycler = findViewById(R.id.rcview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL, false);
        categoryRecycler.setLayoutManager(linearLayoutManager);
    }
}
