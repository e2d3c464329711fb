/*
 * Plays one looping music track at a time with a single IjkMediaPlayer, which is created on the
 * first play and reused until release. play resets the player, points it at the resolved path and
 * prepares it asynchronously. MusicPreparedListener then marks the owner ready and starts playback
 * if autoStart was requested. pause, resume and replay act only on an existing player. release
 * frees the player so the next play builds a new one.
 */
package com.cydelor.storyart.music

import android.content.Context
import com.cydelor.bzmedia.utils.BZAssetsFileManager
import com.cydelor.storyart.bean.MusicItem
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class MusicPlayer(private val context: Context) {

    private var player: IjkMediaPlayer? = null
    /**
     * A prepare sets this to true, and only release clears it.
     */
    private var ready = false

    fun release() {
        player?.run {
            stop()
            release()
        }
        player = null
        ready = false
    }

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun replay() {
        player?.run { play(dataSource, true) }
    }

    fun resume() {
        player?.run {
            if (isPlaying) return
            if (ready) start()
        }
    }

    fun play(musicPath: String?, autoStart: Boolean) {
        // A null path also returns here, because null?.isEmpty() is null and null != false is
        // true.
        if ((musicPath?.isEmpty() != false) || MusicItem.MUSIC_NONE == musicPath) {
            return
        }
        val mediaPlayer = player ?: IjkMediaPlayer()

        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }

        mediaPlayer.apply {
            // stop followed by reset returns a reused player to the idle state so that a new data
            // source can be set.
            stop()
            reset()
            isLooping = true
            dataSource = BZAssetsFileManager.getFinalPath(context, musicPath)
            setVolume(1f, 1f)
            setOnPreparedListener(MusicPreparedListener(this, this@MusicPlayer, musicPath, autoStart))
        }
        player = mediaPlayer
        mediaPlayer.prepareAsync()
    }

    private class MusicPreparedListener constructor(
        private val player: IjkMediaPlayer,
        private val owner: MusicPlayer,
        musicPath: String?,
        private val autoStart: Boolean
    ) : IMediaPlayer.OnPreparedListener {

        override fun onPrepared(mp: IMediaPlayer?) {
            owner.ready = true
            if (autoStart) {
                player.start()
            }
        }
    }
}
