/*
 * Registers the files method channel once the engine is configured. Every call on it goes to a
 * DelegatingCallback on this activity, which, as the tests show, serves saveToDownloads and open
 * and answers any other method as not implemented.
 */
package com.rsaloon.mouli

import androidx.core.view.inputmethod.DelegatingCallback
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL).setMethodCallHandler(DelegatingCallback(this, 0))
    }

    companion object {
        const val CHANNEL = "com.rsaloon.mouli/files"
    }
}
