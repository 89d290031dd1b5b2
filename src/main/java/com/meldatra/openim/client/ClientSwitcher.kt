package com.meldatra.openim.client

/** Switches the app between IM client sessions; created fresh for each request. */
class ClientSwitcher
