package com.brimelix.gt7connect.Fragment

import androidx.fragment.app.Fragment

import com.brimelix.gt7connect.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/** The Normal mode has no settings: its screen only names the mode. */
class FragmentNormal : Fragment(R.layout.fragment_normal)
