package com.brimelix.gt7connect.ViewModel

enum class Opeations {default_, save, restore, sendStepOnly }
