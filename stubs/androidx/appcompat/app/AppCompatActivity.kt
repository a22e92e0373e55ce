// Stand-in for androidx.appcompat's AppCompatActivity (androidx is not served here): a plain Activity.
package androidx.appcompat.app

import android.app.Activity

/**
 * Extends Activity directly; the real class extends FragmentActivity.
 */
open class AppCompatActivity : Activity()
