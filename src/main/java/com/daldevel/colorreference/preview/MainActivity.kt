package com.daldevel.colorreference.preview

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge runs before setContent so Studio is laid out with the system bar insets in
        // force.
        enableEdgeToEdge()
        setContent { Studio(this) }
    }
}
