package com.sun.media.format;

/**
 * Plain holder of stream properties with public fields. Every field starts at -1, meaning not
 * known yet, and reset() restores that state so an instance can be reused.
 */
public class MediaFormat {
   public int audio_pid = -1;
   public int video_pid = -1;
   public int pcr_pid = -1;

   public int aspect_ratio = -1;
   public int width = -1;
   public int height = -1;
   public long bitrate = -1;
   
   public int video_codec = -1;
   public int audio_codec = -1;
   /**
    * These flags are ints so they can also hold -1 for not known.
    */
   public int isLive = -1;
   public int isScrambled = -1;

   //values for aspect ratio
   public static final int ASPECT_RATIO_FORBIDDEN = 0;
   public static final int ASPECT_RATIO_1_1 = 1;
   public static final int ASPECT_RATIO_4_3 = 2;
   public static final int ASPECT_RATIO_16_9 = 3;
   public static final int ASPECT_RATIO_2p21_1 = 4;
   /**
    * Codes from this value upward are reserved. 1 to 4 are the defined ratios and 0 is forbidden.
    */
   public static final int ASPECT_RATIO_RESERVED_MIN = 5;
   
   // values for stream types
   public static final int STREAM_TYPE_UNKNOWN = -1;
   public static final int STREAM_TYPE_RESERVED = 0;
   public static final int STREAM_TYPE_MPEG1VIDEO = 0x1;
   public static final int STREAM_TYPE_MPEG2VIDEO = 0x2;
   public static final int STREAM_TYPE_MPEG1AUDIO = 0x3;
   public static final int STREAM_TYPE_MPEG2AUDIO = 0x4;
   public static final int STREAM_TYPE_MPEG2PRIVATE = 0x5;
   public static final int STREAM_TYPE_MPEG2PESPRIVATE = 0x6;
   public static final int STREAM_TYPE_MHEG = 0x07;
   public static final int STREAM_TYPE_DSMCC = 0x08;
   public static final int STREAM_TYPE_H222_1 = 0x09;
   public static final int STREAM_TYPE_DSMCC_A = 0x0a;
   public static final int STREAM_TYPE_DSMCC_B = 0x0b;
   public static final int STREAM_TYPE_DSMCC_C = 0x0c;
   public static final int STREAM_TYPE_DSMCC_D = 0x0d;
   public static final int STREAM_TYPE_MPEG2AUX = 0x0e;
   public static final int STREAM_TYPE_MPEG2AACAUDIO = 0x0f;
   public static final int STREAM_TYPE_MPEG4ASPVIDEO = 0x10;
   public static final int STREAM_TYPE_MPEG4AUDIO = 0x11;
   public static final int STREAM_TYPE_MPEG4PESTS = 0x12;
   public static final int STREAM_TYPE_MPEG4SECTIONTS = 0x13;
   public static final int STREAM_TYPE_DSMCC_SYNCDOWNLOAD = 0x14;
   /**
    * Listed out of numeric order. 0x1b falls inside the reserved span 0x15 to 0x7f declared below,
    * so a range check against those bounds also matches H.264 video.
    */
   public static final int STREAM_TYPE_H264VIDEO = 0x1b;
   public static final int STREAM_TYPE_ISO13818RESERVED_MIN = 0x15;
   public static final int STREAM_TYPE_ISO13818RESERVED_MAX = 0x7f;
   /**
    * AC3 (0x81) and WMV (0xa0) fall within the user-private span 0x80 to 0xff, so a range check on
    * that span also matches them.
    */
   public static final int STREAM_TYPE_AC3AUDIO = 0x81;
   public static final int STREAM_TYPE_WMVVIDEO = 0xa0;
   public static final int STREAM_TYPE_USERPRIVATE_MIN = 0x80;
   public static final int STREAM_TYPE_USERPRIVATE_MAX = 0xff;


   /**
    * Fields are already -1 from their initializers, so nothing more is needed here.
    */
   public MediaFormat() {
   }
   
   /**
    * Sets all values to -1 (undefined)
    *
    */
   public void reset() {
      audio_pid = -1;
      video_pid = -1;
      pcr_pid = -1;

      aspect_ratio = -1;
      width = -1;
      height = -1;
      
      bitrate = -1;
      isLive = -1;

      video_codec = -1;
      audio_codec = -1;
      
      isScrambled = -1;
   }
   
   
   /**
    * Get the PID of the audio
    * @return PID of audio, -1 if unknown
    */
   public int getAudioPID() {
      return audio_pid;
   }
   
   /**
    * Get the PID of the video
    * @return PID of video, -1 if unknown
    */
   public int getVideoPID() {
      return video_pid;
   }
   
   /**
    * Get the PID of the PCR
    * @return PID of PCR, -1 if unknown
    */
   public int getPcrPID() {
      return pcr_pid;
   }
   
   /**
    * Get the aspect ratio of the video
    * @return aspect ratio, -1 if unknown
    */
   public int getAspectRatio() {
      return aspect_ratio;
   }
   
   /**
    * Get the width of the video
    * @return width, -1 if unknown
    */
   public int getWidth() {
      return width;
   }
   
   /**
    * Get the height of the video
    * @return height, -1 if unknown
    */
   public int getHeight() {
      return height;
   }
   
   /**
    * get the bitrate of the stream
    * @return bitrate, -1 if unknown
    */
   public long getBitrate() {
      return bitrate;
   }
   
   /**
    * Get the contenttype of the (main) video
    * @return contenttype, -1 if unknown
    */
   public int getVideoContentType() {
      return video_codec;
   }
   
   
   /**
    * Get the contenttype of the (main) audio
    * @return contenttype, -1 if unknown
    */
   public int getAudioContentType() {
      return audio_codec;
   }
   
   /**
    * Is the stream a live stream
    * @return live flag, -1 if unknown
    */
   public int isLive() {
      return isLive;
   }
   
   /**
    * Is the stream scrambled
    * @return scrambled flag, -1 if unknown
    */
   public int getScrambled() {
      return isScrambled;
   }
   
   
   /**
    * Multi-line dump with one field per line, showing -1 for unknown values.
    */
   public String toString() {
      String s;
      s  = "------ MediaFormat ------\n";
      s += "      audio_pid = " + audio_pid + "\n";
      s += "      video_pid = " + video_pid + "\n";
      s += "        pcr_pid = " + pcr_pid + "\n";
      s += "   aspect_ratio = " + aspect_ratio + "\n";
      s += "          width = " + width + "\n";
      s += "         height = " + height + "\n";
      s += "        bitrate = " + bitrate + "\n";
      s += "    video_codec = " + video_codec + "\n";
      s += "    audio_codec = " + audio_codec + "\n";
      s += "         isLive = " + isLive + "\n";
      s += "    isScrambled = " + isScrambled + "\n";
      s += "-------------------------\n";
      return s;
      
      
   }
   
}
