/*
 * Same foreground call service, started with the media-projection type instead of phone call.
 */
package ru.sntchat.app

class ScreenShareService : CallForegroundService(android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
