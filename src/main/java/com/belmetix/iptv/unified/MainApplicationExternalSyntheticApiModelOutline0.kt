package com.belmetix.iptv.unified
