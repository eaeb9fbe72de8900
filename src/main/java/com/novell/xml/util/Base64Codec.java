package com.novell.xml.util;

import com.novell.io.Base64InputStream;
import com.novell.io.Base64OutputStream;

import java.io.IOException;

/**
 * Base64 codec
 *
 */
public class Base64Codec
{
   /**
    * Decode a Base64 encoded string
    * 
    * @param encodedString string to decode
    * @return decoded binary data
    * @throws IOException error decoding
    */
   public static byte[] decode(String encodedString) throws IOException
   {
      // These methods are thin static wrappers that delegate to the Base64 stream classes.
      // Decoding errors surface as IOException.
      return Base64InputStream.decode(encodedString);
   }

   /**
    * Decode a Base64 encoded character array
    * 
    * @param encodedData characters to decode
    * @return decoded binary data
    * @throws IOException error decoding
    */
   public static byte[] decode(char[] encodedData) throws IOException
   {
      return Base64InputStream.decode(encodedData);
   }

   /**
    * Decode a Base64 encoded character array using only a portion of the array
    * 
    * @param encodedData character array containing data to decode
    * @param start start of data to decode
    * @param length number of characters to decode
    * @return decoded binary data
    * @throws IOException error decoding
    */
   public static byte[] decode(char[] encodedData, int start, int length) throws IOException
   {
      return Base64InputStream.decode(encodedData, start, length);
   }

   /**
    * Base64 encodes binary data to a character array
    * 
    * @param binaryData binary data to encode
    * @return encoded data
    */
   public static char[] encode(byte[] binaryData)
   {
      // Without a cdata flag the output is a single unwrapped run of characters.
      return Base64OutputStream.encode(binaryData, false);
   }

   /**
    * Base64 encodes binary data to a character array
    * 
    * @param binaryData binary data to encode
    * @param cdata if true the encoded data is wrapped into lines
    * @return encoded data
    */
   public static char[] encode(byte[] binaryData, boolean cdata)
   {
      // When cdata is true, the encoded text is wrapped into lines.
      return Base64OutputStream.encode(binaryData, cdata);
   }

   /**
    * Base64 encodes a portion of binary data to a character array
    * 
    * @param binaryData binary data to encode
    * @param start start
    * @param length number of bytes to encode
    * @return encoded data
    */
   public static char[] encode(byte[] binaryData, int start, int length)
   {
      // Only the bytes from start up to start+length are encoded, with no line wrapping.
      return Base64OutputStream.encode(binaryData, start, length, false);
   }

   /**
    * Base64 encodes a portion of binary data to a character array
    * 
    * @param binaryData binary data to encode
    * @param start start
    * @param length number of bytes to encode
    * @param cdata if true the encoded data is wrapped into lines
    * @return encoded data
    */
   public static char[] encode(byte[] binaryData, int start, int length, boolean cdata)
   {
      return Base64OutputStream.encode(binaryData, start, length, cdata);
   }
}
