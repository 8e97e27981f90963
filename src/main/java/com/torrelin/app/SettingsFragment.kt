/*
 * Settings page with a notification switch and a sleep timer that stops RadioService after 15, 30
 * or 60 minutes. Timer state lives in the companion object, so a running countdown outlives this
 * view. onViewCreated reads isTimerRunning and remainingMillis to redraw the label and restart the
 * countdown. startTimer clears any old timer, then startCountdown runs a one-second
 * CountDownTimer. Each tick records the remaining time and updates the label, and onFinish sends
 * STOP to the radio service. resetTimer clears the shared state and is reachable from outside the
 * fragment.
 */
package com.torrelin.app

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torrelin.app.databinding.FragmentSettingsBinding

class SettingsFragment : Fragment() {
    
    private var _binding: FragmentSettingsBinding? = null
    /**
     * Valid only while the view exists; timer callbacks use _binding instead because they can fire
     * after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setupNotifications()
        setupSleepTimer()

        // Ripristino stato timer se necessario
        if (isTimerRunning) {
            binding.txtTimerStatus.setTextColor(Color.parseColor("#00d4ff"))
            updateTimerText(remainingMillis)
            // The old CountDownTimer is still ticking. restartTimerUI cancels it and starts a new
            // one from the last recorded remainingMillis, so only one timer runs, at most about a
            // second behind.
            restartTimerUI()
        } else {
            binding.txtTimerStatus.text = "OFF"
            binding.txtTimerStatus.setTextColor(Color.parseColor("#FF5252"))
        }
    }

    private fun setupNotifications() {
        val prefs = requireContext().getSharedPreferences("batticuore_settings", Context.MODE_PRIVATE)
        // Defaults to true when the user has never touched the switch.
        val enabled = prefs.getBoolean("notifications_enabled", true)
        binding.switchNotifications.isChecked = enabled

        // Attached after setting isChecked, so restoring the saved value does not write it back.
        binding.switchNotifications.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("notifications_enabled", isChecked).apply()
        }
    }

    private fun setupSleepTimer() {
        binding.btnTimer15.setOnClickListener { startTimer(15) }
        binding.btnTimer30.setOnClickListener { startTimer(30) }
        binding.btnTimer60.setOnClickListener { startTimer(60) }
        binding.btnTimerOff.setOnClickListener { cancelTimer() }
    }

    private fun startTimer(minutes: Int) {
        // Cancelling first guarantees a single live timer when the user picks a new duration over
        // a running one.
        cancelTimer()
        // The Long literal keeps the math in Long: 30 minutes gives 1,800,000 ms.
        val millis = minutes * 60 * 1000L
        isTimerRunning = true
        startCountdown(millis)
    }

    private fun restartTimerUI() {
        sleepTimer?.cancel()
        // With no remaining time recorded, no countdown is started.
        if (remainingMillis > 0) {
            startCountdown(remainingMillis)
        }
    }

    private fun startCountdown(millis: Long) {
        binding.txtTimerStatus.setTextColor(Color.parseColor("#00d4ff"))
        // The application context outlives this page, so the radio still gets STOP after the user
        // has left it.
        val appContext = requireContext().applicationContext
        // Kept in the companion so a later instance of this page can cancel the same timer.
        sleepTimer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = millisUntilFinished
                // While the view is gone, ticks still update remainingMillis but skip the label.
                _binding?.let { b ->
                    val mins = (millisUntilFinished / 1000 / 60)
                    val secs = (millisUntilFinished / 1000 % 60)
                    b.txtTimerStatus.text = String.format("%02d:%02d", mins, secs)
                }
            }

            override fun onFinish() {
                isTimerRunning = false
                // Uses the captured application context, because requireContext would throw here
                // if the fragment had been detached.
                stopRadio(appContext)
                _binding?.let { b ->
                    b.txtTimerStatus.text = "OFF"
                    b.txtTimerStatus.setTextColor(Color.parseColor("#FF5252"))
                }
            }
        }.start()
    }

    private fun updateTimerText(millis: Long) {
        val mins = (millis / 1000 / 60)
        val secs = (millis / 1000 % 60)
        binding.txtTimerStatus.text = String.format("%02d:%02d", mins, secs)
    }

    private fun cancelTimer() {
        // Clears the shared state before touching the label, so the timer stops even when no view
        // exists.
        resetTimer()
        _binding?.let { b ->
            b.txtTimerStatus.text = "OFF"
            b.txtTimerStatus.setTextColor(Color.parseColor("#FF5252"))
        }
    }

    private fun stopRadio(ctx: Context) {
        Intent(ctx, RadioService::class.java).apply { action = "STOP" }.let { ctx.startService(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        private var sleepTimer: CountDownTimer? = null
        var remainingMillis: Long = 0
        var isTimerRunning = false

        fun resetTimer() {
            // Cancelling before dropping the reference keeps onFinish from firing later and
            // stopping the radio.
            sleepTimer?.cancel()
            sleepTimer = null
            remainingMillis = 0
            isTimerRunning = false
        }
    }
}
