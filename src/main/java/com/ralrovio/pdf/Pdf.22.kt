package com.ralrovio.pdf

import com.adcentral.localization.MR
import java.util.Locale

/**
 * The title-case helpers below share one body; a change to the capitalization rule has to be made
 * in each of them to keep labels consistent.
 */
class Pdf {

	/**
	 *    Return the localized, uppercased diagnostic label with a "- " prefix,
	 *    or the text unchanged when it is not a known diagnostic item.
	 */
	private fun diagnosticLabel59mm( text: String ): CharSequence = when {
		// Matching is exact and case-sensitive, including the "- " prefix and spacing, so "- Back
		// Camera" or "-BACK CAMERA" falls through to the else branch and is returned as given.
		text == "- BACK CAMERA" -> "- " + MR.strings.checkins_device_parts_back_camera
			.localized().uppercase()
		text == "- TELEPHOTO CAMERA" -> "- " + MR.strings.checkins_device_internal_telephoto_camera
			.localized().uppercase()
		text == "- WIRELESS CHARGE" -> "- " + MR.strings.checkins_device_manual_wireless_charging
			.localized().uppercase()
		text == "- SPEAKER" -> "- " + MR.strings.checkins_device_manual_speaker
			.localized().uppercase()
		text == "- ACCEL/GYRO" -> "- " + MR.strings.checkins_device_internal_gyro_accel
			.localized().uppercase()
		text == "- FRONT IR PROJECTOR" -> "- " + MR.strings.checkins_device_internal_front_ir
			.localized().uppercase()
		text == "- HOME BUTTON" -> "- " + MR.strings.checkins_device_external_home_button
			.localized().uppercase()
		text == "- BLUETOOTH" -> "- " + MR.strings.checkins_device_internal_bluetooth
			.localized().uppercase()
		text == "- VOLUME UP" -> "- " + MR.strings.checkins_device_external_volume_up
			.localized().uppercase()
		text == "- VIBRATOR" -> "- " + MR.strings.checkins_device_manual_vibrator
			.localized().uppercase()
		text == "- FACE ID" -> "- " + MR.strings.checkins_device_external_face_id
			.localized().uppercase()
		text == "- TRISTAR" -> "- " + MR.strings.checkins_device_internal_tristar
			.localized().uppercase()
		text == "- TOUCHSCREEN" -> "- " + MR.strings.checkins_device_external_touch_screen
			.localized().uppercase()
		text == "- LED FLASH" -> "- " + MR.strings.checkins_device_manual_led_flash
			.localized().uppercase()
		text == "- LCD" -> "- " + MR.strings.checkins_device_manual_lcd
			.localized().uppercase()
		text == "- MIC" -> "- " + MR.strings.checkins_device_manual_mic
			.localized().uppercase()
		text == "- NFC" -> "- " + MR.strings.checkins_device_internal_nfc
			.localized().uppercase()
		text == "- FRONT CAMERA" -> "- " + MR.strings.checkins_device_parts_front_camera
			.localized().uppercase()
		text == "- BATTERY" -> "- " + MR.strings.checkins_device_parts_battery
			.localized().uppercase()
		text == "- RINGER SWITCH" -> "- " + MR.strings.checkins_device_external_ringer_switch
			.localized().uppercase()
		text == "- VOLUME DOWN" -> "- " + MR.strings.checkins_device_external_volume_down
			.localized().uppercase()
		text == "- POWER BUTTON" -> "- " + MR.strings.checkins_device_external_power_button
			.localized().uppercase()
		// The key is "AMBIENTLIGHT" with no space, unlike the other two-word keys, so input text
		// must match it exactly as written.
		text == "- AMBIENTLIGHT" -> "- " + MR.strings.checkins_device_internal_ambient_light
			.localized().uppercase()
		text == "- PROXIMITY" -> "- " + MR.strings.checkins_device_external_proximity_sensor
			.localized().uppercase()
		text == "- WIFI" -> "- " + MR.strings.checkins_device_internal_wifi
			.localized().uppercase()
		text == "- ULTRAWIDE CAMERA" -> "- " + MR.strings.checkins_device_internal_ultra_wide_camera
			.localized().uppercase()
		text == "- AUDIO JACK" -> "- " + MR.strings.checkins_device_external_audio_jack
			.localized().uppercase()
		text == "- 3D TOUCH" -> "- " + MR.strings.checkins_device_internal_3d_touch
			.localized().uppercase()
		text == "- TOUCH ID" -> "- " + MR.strings.checkins_device_external_touch_id
			.localized().uppercase()
		else -> text
	}

	/**
	 *    Capitalize the first letter of the check-in field label.
	 */
	private fun checkInLabelTitleCase59mm( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		// Only a lowercase first character reaches titlecase, so a null locale throws only when
		// the text starts lowercase; text starting with an uppercase letter, digit or "-" passes
		// through with a null locale.
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 *    Capitalize the first letter of the field label in check-in report pages.
	 */
	private fun checkInReportTitleCase0( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		// Behaves the same as checkInLabelTitleCase59mm: empty text is returned as is, and a
		// lowercase first character needs a non-null locale.
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	private fun checkInReportTitleCase1( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	private fun checkInReportTitleCase2( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	private fun checkInReportTitleCase3( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	private fun checkInReportTitleCase10( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	/**
	 *    Capitalize the first letter of a BuyBack report label/value.
	 */
	private fun buybackTitleCase0( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		// Behaves the same as the check-in helpers: empty text is returned as is, and a lowercase
		// first character needs a non-null locale.
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	private fun buybackTitleCase1( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	private fun buybackTitleCase2( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	private fun buybackTitleCase5( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

	private fun buybackTitleCase6( locale: Locale?, text: String ): CharSequence = when( text.isNotEmpty() )
	{
		true -> ( if ( text[ 0 ].isLowerCase() ) text[ 0 ].titlecase( locale = locale!! ) else text[ 0 ].toString() )
			.plus( other = text.substring( startIndex = 1 ) )
		else -> text
	}

}
