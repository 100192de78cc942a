// Stand-in for the Fragmentation library (me.yokeyword.fragmentation, not served by any registry
// here), not the library: an AppCompatActivity that hosts SupportFragments. Back press pops the
// fragment back stack first (AppCompat's own handling), then finishes.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {
}
