package ru.sntchat.app

// type 32: media projection, for screen capture
class ScreenShareService : CallForegroundService(32)
