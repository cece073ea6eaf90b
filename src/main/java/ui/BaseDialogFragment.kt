package ui

import androidx.fragment.app.DialogFragment

/**
 * Base for the market's dialogs; each injects its own members.
 */
abstract class BaseDialogFragment : DialogFragment()
