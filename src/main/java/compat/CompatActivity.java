package compat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the dialog screens that need no congress session.
 */
public class CompatActivity extends AppCompatActivity {
}
