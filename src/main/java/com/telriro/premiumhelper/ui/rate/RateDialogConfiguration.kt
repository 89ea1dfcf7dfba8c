/*
 * Builds immutable rate dialog settings through fluent builders that fill in defaults and reject
 * incomplete input when build is called. The outer Builder collects the dialog type, mode, style
 * and support emails. Its build defaults the type to THUMBSUP and the mode to VALIDATE_INTENT, and
 * requires a style made by RateBarDialogStyle.Builder. It wraps the two emails in a
 * SupportEmailContainer only for types other than THUMBSUP. Constructors are private, so callers
 * create instances through the builders.
 */
package com.telriro.premiumhelper.ui.rate

import com.telriro.premiumhelper.configuration.Configuration.RateDialogType
import com.telriro.premiumhelper.configuration.Configuration.RateDialogType.THUMBSUP
import com.telriro.premiumhelper.ui.rate.RateHelper.RateMode
import com.telriro.premiumhelper.ui.rate.RateHelper.RateMode.VALIDATE_INTENT

data class RateDialogConfiguration private constructor(
    val dialogType: RateDialogType,
    val dialogMode: RateMode?,
    val dialogStyle: RateBarDialogStyle,
    val emails: SupportEmailContainer?,
    val rateSessionStart: Int?,
    val rateDialogLayout: Int?
) {

    /**
     * Every setter returns this builder via apply so calls can be chained, and any field left
     * unset stays null until build resolves it.
     */
    data class Builder(
        private var dialogType: RateDialogType? = null,
        private var dialogMode: RateMode? = null,
        private var dialogStyle: RateBarDialogStyle? = null,
        private var supportEmail: String? = null,
        private var supportEmailVip: String? = null,
        private var rateSessionStart: Int? = null,
        private var rateDialogLayout: Int? = null
    ) {

        fun dialogType(dialogType: RateDialogType) = apply { this.dialogType = dialogType }

        fun dialogMode(dialogMode: RateMode) = apply { this.dialogMode = dialogMode }

        fun dialogStyle(dialogStyle: RateBarDialogStyle) = apply { this.dialogStyle = dialogStyle }

        fun supportEmail(supportEmail: String) = apply { this.supportEmail = supportEmail }

        fun supportEmailVip(supportEmailVip: String) =
            apply { this.supportEmailVip = supportEmailVip }

        fun rateSessionStart(rateSessionStart: Int) =
            apply { this.rateSessionStart = rateSessionStart }

        fun build(): RateDialogConfiguration {
            // An unset type falls back to THUMBSUP, which also decides below whether support
            // emails are checked at all.
            val rateType = dialogType ?: THUMBSUP
            val rateMode = dialogMode ?: VALIDATE_INTENT
            // The style has no default, so calling build before dialogStyle throws
            // IllegalStateException.
            val rateStyle = dialogStyle ?: throw IllegalStateException("Rate dialog style is mandatory")

            // Emails are validated only for non-THUMBSUP types. With THUMBSUP the container is
            // null even if both emails were supplied.
            val supportEmails = if (rateType != THUMBSUP) {
                when {
                    // Both addresses must be present and non-blank, so a value such as "   "
                    // counts as missing. If either is missing, build throws, and the message names
                    // the type.
                    supportEmail.isNullOrBlank() || supportEmailVip.isNullOrBlank() -> throw IllegalStateException(
                        "Support emails are mandatory when rate type is : ${rateType.name}"
                    )
                    else -> SupportEmailContainer(supportEmail!!, supportEmailVip!!)
                }
            } else {
                // THUMBSUP needs no support contact, so the configuration carries no email
                // container.
                null
            }

            // The session start is passed through unchanged and may be null when its setter was
            // never called.
            return RateDialogConfiguration(
                rateType,
                rateMode,
                rateStyle,
                supportEmails,
                rateSessionStart,
                rateDialogLayout
            )
        }
    }

    /**
     * Style settings needed to render a custom rate dialog.
     * @param buttonColor Color of the main button (int)
     * @param disabledButtonColor Color of the disabled button (int?)
     * @param pressedButtonColor Color of the pressed button (int?)
     */
    data class RateBarDialogStyle private constructor(
        val buttonColor: Int,
        val disabledButtonColor: Int?,
        val pressedButtonColor: Int?,
        val backgroundColor: Int?,
        val textColor: Int?,
        val buttonTextColor: Int?
    ) {

        /**
         * @param buttonColor Color of the main button (int)
         * @param disabledButtonColor Color of the disabled button (int?)
         * @param pressedButtonColor Color of the pressed button (int?)
         */
        data class Builder(
            private var buttonColor: Int? = null,
            private var disabledButtonColor: Int? = null,
            private var pressedButtonColor: Int? = null,
            private var backgroundColor: Int? = null,
            private var textColor: Int? = null,
            private var buttonTextColor: Int? = null
        ) {

            fun buttonColor(buttonColor: Int) = apply { this.buttonColor = buttonColor }

            fun disabledButtonColor(disabledButtonColor: Int) =
                apply { this.disabledButtonColor = disabledButtonColor }

            fun pressedButtonColor(pressedButtonColor: Int) =
                apply { this.pressedButtonColor = pressedButtonColor }

            fun buttonTextColor(buttonTextColor: Int) =
                apply { this.buttonTextColor = buttonTextColor }

            /**
             * Only the main button color is required. Every other color remains null unless its
             * setter ran, and build throws IllegalStateException when buttonColor is unset.
             */
            fun build(): RateBarDialogStyle {
                return RateBarDialogStyle(
                    buttonColor ?: throw IllegalStateException("Main button color is mandatory"),
                    disabledButtonColor,
                    pressedButtonColor,
                    backgroundColor,
                    textColor,
                    buttonTextColor
                )
            }
        }
    }

    /**
     * Holds the regular and VIP support addresses that the outer build has already checked to be
     * non-blank.
     */
    data class SupportEmailContainer(
        val supportEmail: String,
        val vipSupportEmail: String
    )
}
