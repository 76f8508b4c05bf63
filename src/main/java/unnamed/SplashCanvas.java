/*
 * Shows a splash image while a background thread counts about two seconds of displayed frames,
 * then asks MainMIDlet to build and show the game canvas. The image comes from an encrypted
 * resource. readResourceData assembles a 16-byte key from two transformed strings, and
 * decryptResource derives an RC4 key through SHA-1, decrypts, and checks an embedded SHA-1 digest
 * before returning the payload. The RC4 and SHA-1 routines keep their state in instance fields, so
 * each hash must begin with sha1Reset and end with computeDigest before the next one starts. Any
 * decoding failure ends with the MIDlet destroyed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.MainMIDlet;

public class SplashCanvas extends Canvas implements Runnable
{
    private int frameInterval;
    private long timeout;
    private long elapsed;
    public static MIDlet midlet;
    private Image splashImage;
    private byte version;
    /**
     * This is the RC4 permutation. Its bytes are signed, so all index arithmetic masks sums with
     * 0xff.
     */
    private final byte[] rc4State; 
    private int rc4I;
    private int rc4J;  
    private int hash0;
    private int hash1;
    private int hash2;
    private int hash3;
    private int hash4;
    /**
     * Counts bits, not bytes: processBlock adds 512 per 64-byte block, and writeDigest adds the
     * buffered bytes times 8.
     */
    private long byteCount;
    /**
     * The first bufferLen bytes of buffer hold input that has not yet filled a 64-byte block.
     */
    private int bufferLen;
    private byte[] buffer;
    private int[] schedule;
    private static String[] strings;
    /**
     * Twenty ints set in the static block. advanceKeyTable rewrites one entry per shown frame, at
     * position keyIndex.
     */
    public static int[] keyTable = new int[20];
    private int keyIndex = 0;

    private final void rc4KeySchedule(byte[] key){
        for(int i = 0; i < 256; i++)
        rc4State[i] = (byte)i;

        int j = 0;
        for(int i = 0; i < 256; i++){
            // + binds tighter than &, so the whole sum is masked. Adding signed bytes gives the
            // same value modulo 256 as adding unsigned ones.
            j = j + rc4State[i] + key[i % key.length] & 0xff;
            byte temp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = temp;
        }
        rc4I = 0;
        rc4J = 0;
    }

    private final void rc4Crypt(byte[] data, int off, int len){
        rc4Process(data, off, data, off, len);
    }

    private final void rc4Process(byte[] input, int inOff, byte[] output, int outOff, int len){
        // Works on locals and stores i and j back at the end, so consecutive calls continue one
        // keystream.
        int i = rc4I;
        int j = rc4J;
        for(int m = 0; m < len; m++){
            i = i + 1 & 0xff;
            j = j + rc4State[i] & 0xff;
            byte temp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = temp;
            output[outOff + m] = (byte)(input[inOff + m] ^ rc4State[rc4State[i] + rc4State[j] & 0xff]);
        }

        rc4I = i;
        rc4J = j;
    }

    private final void sha1Reset(){
        hash0 = 0x67452301;
        hash1 = 0xefcdab89;
        hash2 = 0x98badcfe;
        hash3 = 0x10325476;
        hash4 = 0xc3d2e1f0;
        byteCount = 0L;
        bufferLen = 0;
        buffer = new byte[64];
        schedule = new int[80];
    }
    
    private final void sha1Update(byte[] input, int offset, int length){
        // A partial block is topped up first. If the new data cannot complete it, the code falls
        // through and appends it. Example: with 7 bytes pending and 16 arriving, 16 < 57, so
        // bufferLen becomes 23 without hashing.
        if(bufferLen > 0){
            int remaining = 64 - bufferLen;
            if(length >= remaining){
                System.arraycopy(input, offset, buffer, bufferLen, remaining);
                processBlock(buffer, 0);
                bufferLen = 0;
                offset += remaining;
                length -= remaining;
            }
        }
        while(length >= 64){
            processBlock(input, offset);
            offset += 64;
            length -= 64;
        }
        // Any remainder under 64 bytes stays buffered for the next update or for writeDigest.
        System.arraycopy(input, offset, buffer, bufferLen, length);
        bufferLen += length;
    }

    private final byte[] computeDigest(){
        byte[] digest = new byte[20];
        writeDigest(digest, 0);
        return digest;
    }

    private final void writeDigest(byte[] output, int offset){
        if(buffer != null){
			int i = bufferLen;
			// The message length in bits is taken before any padding block adds its own 512.
			long bits = byteCount + (i << 3);
			// Padding is a 0x80 byte, zeros up to byte 56, then the 64-bit bit length in
			// big-endian order. With 23 bytes pending, the length 184 fits in the same block; with
			// 56 or more pending, an extra block is hashed first.
			buffer[i++] = -128;
			if(i > 56){
			    for(; i < 64; i++)
			        buffer[i] = 0;
			    processBlock(buffer, 0);
			    i = 0;
			}
			
		    for(; i < 56; i++)
		        buffer[i] = 0;
			
			writeIntBigEndian(buffer, 56, (int)(bits >> 32));
		    writeIntBigEndian(buffer, 60, (int)(bits));
		    processBlock(buffer, 0);
		    // Dropping buffer finalises the digest. A later call skips the padding and writes the
		    // same words again, and sha1Update throws until sha1Reset allocates new arrays.
		    buffer = null;
		    schedule = null;
		}
		
		writeIntBigEndian(output, offset, hash0);
        writeIntBigEndian(output, offset + 4, hash1);
        writeIntBigEndian(output, offset + 8, hash2);
        writeIntBigEndian(output, offset + 12, hash3);
        writeIntBigEndian(output, offset + 16, hash4);
    }

    private final void processBlock(byte[] chunk, int offset){
        int[] w = schedule;
        // Loads 16 big-endian words. The loop header advances offset while the body advances i.
        for(int i = 0; i < 16; offset += 4)
            w[i++] = (chunk[offset] << 24 | (255 & chunk[offset + 1]) << 16 | (255 & chunk[offset + 2]) << 8 | 255 & chunk[offset + 3]);

        // Expands to 80 words, each being the XOR of four earlier words rotated left by one.
        for(int i = 16; i < 80; i++){
            int temp = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = temp << 1 | temp >>> 31;
        }

        int a = hash0;
		int b = hash1;
		int c = hash2;
		int d = hash3;
		int e = hash4;
		int i;
		// The four rounds of 20 steps differ only in their mixing function and constant. The
		// working values are added back into the chaining values afterwards.
		for(i = 0; i < 20; i++){
		    int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[i] + 0x5a827999;
		    e = d;
		    d = c;
		    c = b << 30 | b >>> 2;
		    b = a;
		    a = temp;
		}
		
		for(; i < 40; i++){
		    int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + 0x6ed9eba1;
		    e = d;
		    d = c;
		    c = b << 30 | b >>> 2;
		    b = a;
		    a = temp;
		}
		
		for(; i < 60; i++){
		    int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[i] + 0x8f1bbcdc;
		    e = d;
		    d = c;
		    c = b << 30 | b >>> 2;
		    b = a;
		    a = temp;
		}
		
		for(; i < 80; i++){
		    int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[i] + (int )0xca62c1d6;
		    e = d;
		    d = c;
		    c = b << 30 | b >>> 2;
		    b = a;
		    a = temp;
		}
		
		hash0 += a;
        hash1 += b;
        hash2 += c;
        hash3 += d;
        hash4 += e;
        byteCount += 512L;
    }

    private static void writeIntBigEndian(byte[] data, int offset, int value){
        data[offset] = (byte)(value >>> 24);
        data[offset + 1] = (byte)(value >>> 16);
        data[offset + 2] = (byte)(value >>> 8);
        data[offset + 3] = (byte)(value);
    }
    
    /**
     * Leaves midlet, image and timing unset. Only the MIDlet constructor prepares a splash that
     * can run.
     */
    public SplashCanvas(){
        version = 2;
        rc4State = new byte[256];
    }

    public SplashCanvas(MIDlet p){
        version = 2;
        rc4State = new byte[256];
		// Sets 50 ms frames and a 2000 ms limit. The image is loaded before the canvas becomes
		// current so the first paint can show it.
		frameInterval = 50;
        timeout = 2000L;
        elapsed = 0L;
        midlet = p;
        loadSplashImage();
	    setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
    }
	
	//返回当前显示的对象，若为空或为闪屏则返回null
	public static Displayable getOtherDisplayable(){
        if(Display.getDisplay(midlet).getCurrent() == null)
            return null;
        if((Display.getDisplay(midlet).getCurrent() instanceof SplashCanvas))
            return null;
        else
            return Display.getDisplay(midlet).getCurrent();
    }
    
    public final void start(){
        Thread thread = new Thread(this);
        thread.start();
    }

    //按帧间隔刷新闪屏，累计时间超时后进入游戏
    public final void run(){
        do{
            // Time advances only on shown frames, each adding frameInterval regardless of its real
            // length. With 50 and 2000 the loop ends after 41 frames, when elapsed reaches 2050.
            if(!(elapsed <= timeout))
                break;
            if(isShown()){
                long startToRun = System.currentTimeMillis();
                advanceKeyTable();
                
				repaint();
        		serviceRepaints();

				// Sleeps off the rest of the interval to pace frames at about 50 ms. A slow frame
				// is not made up.
				int frameTime = (int)(System.currentTimeMillis() - startToRun);
				if(frameTime < frameInterval){
					try{
					    Thread.sleep(frameInterval - frameTime);
					}catch(Exception exception){
					}
						elapsed += frameInterval;
				}else{
					elapsed += frameInterval;
				}
	    	}
        }while(true);
		
		// Exceptions thrown by the game setup are swallowed here.
		onExit();
		try{
		    launchGame();
            
        }catch(Exception exception){
        }
		
    }
    
    private final void onExit(){
       
    }

    private final void loadSplashImage(){
        try{
			// getResourceAsStream is called on the String class, with the path taken from
			// strings[0] after passing it through xorTransform.
			InputStream stream = xorTransform("").getClass().getResourceAsStream( xorTransform(strings[0]) );
            // If reading or decryption fails, data is null and createImage throws. That lands in
            // the catch below, which destroys the MIDlet.
            byte[] data = readResourceData(stream);       
            stream.close();
            splashImage = Image.createImage(data, 0, data.length);
			
        }catch(Exception exception){
            exception.printStackTrace();
            midlet.notifyDestroyed();
        }
    }
    
    public final byte[] readResourceData(InputStream fs){
        byte k[] = new byte[1024];
        int n;
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads until read returns 0 or -1, collecting the whole encrypted resource.
            while((n = fs.read(k)) > 0)
                bos.write(k, 0, n);
            // Key bytes 0 to 7 come from strings[2] and bytes 8 to 15 from strings[1], both after
            // xorTransform and getBytes with the platform default encoding. Fewer than 8 bytes in
            // either makes arraycopy throw, and any exception here returns null.
            byte[] key = new byte[16];
			System.arraycopy(xorTransform(strings[2]).getBytes(), 0, key, 0, 8);
			System.arraycopy(xorTransform(strings[1]).getBytes(), 0, key, 8, 8);
			return decryptResource(key, bos.toByteArray());
        }catch(Exception exception){
            return null;
        }
    }
    
    private final void advanceKeyTable(){
        // Only the first 20 calls touch the table; later calls just increase keyIndex. Each entry
        // is cast to a char, so its upper 16 bits are dropped before the transform.
        if(keyIndex < 20)
            keyTable[keyIndex] = xorTransform( (new StringBuffer()).append("").append((char)keyTable[keyIndex]).toString() ).charAt(0);
        keyIndex++;
    }

    public final void launchGame() throws Exception {
        ((MainMIDlet)midlet).initGame();
        ((MainMIDlet)midlet).showGame();
    }
    
    protected final void paint(Graphics g){
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        // Anchor 3 is HCENTER|VCENTER, which centres the image. Without an image only the black
        // fill shows.
        if(splashImage != null)
            g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
    }

    //RC4解密资源，并用SHA-1摘要校验
    private final byte[] decryptResource(byte[] checkKey, byte[] encryptedData){
        // Byte 0 is a version that must equal 2, bytes 1 to 7 feed the key, and the rest is RC4
        // ciphertext. At least 36 bytes are needed: 8 for the header, 8 for the length and marker,
        // and 20 for the digest.
        int encryptDataLen = encryptedData.length;
        if(encryptDataLen < 36 || encryptedData[0] != version)
            throw new IllegalArgumentException();
        sha1Reset();
        sha1Update(encryptedData, 1, 7);
        sha1Update(checkKey, 0, checkKey.length);
        // The RC4 key is the 20-byte SHA-1 of header bytes 1 to 7 followed by the 16-byte check
        // key.
        rc4KeySchedule(computeDigest());
		
		byte[] toDecrypt = new byte[encryptDataLen - 8];
		rc4Process(encryptedData, 8, toDecrypt, 0, encryptDataLen - 8);
		
        sha1Reset();
        sha1Update(encryptedData, 0, 8);
        // The digest covers the 8 header bytes and all of the plaintext except its last 20 bytes,
        // which hold the expected digest. Example: a 136-byte resource decrypts to 128 bytes;
        // bytes 0 to 107 are hashed and compared against bytes 108 to 127.
        sha1Update(toDecrypt, 0, encryptDataLen - 28);
        byte[] digest = computeDigest();
        for(int i = 0; i < 20; i++)
            if(digest[i] != toDecrypt[(encryptDataLen - 28) + i])
                throw new IllegalArgumentException();

        // The plaintext starts with a big-endian length and a marker that must equal -1. The
        // payload is len - 36 bytes copied from offset 8 (100 in the example). arraycopy throws if
        // the stored length is smaller, and a larger one leaves trailing zeros.
        int decryptedLen = readInt(toDecrypt, 0);
        int val = readInt(toDecrypt, 4);
		byte[] decryptedData = new byte[decryptedLen];
        if(val != -1)
            throw new IllegalArgumentException();
		
		System.arraycopy(toDecrypt, 8, decryptedData, 0, encryptDataLen - 36);
		
        return decryptedData;
    }

    private static int readInt(byte[] data, int offset){
        // Masks each byte to 0 to 255 before shifting so sign extension cannot spill into the
        // higher bytes.
        return (255 & (data[offset])) << 24 | (255 & data[offset + 1]) << 16 | (255 & data[offset + 2]) << 8 | 255 & (data[offset + 3]);
    }
    

    
    static {
        // Initial contents, later rewritten entry by entry by advanceKeyTable.
        keyTable[0] = 1952497767;
        keyTable[1] = -167864216;
        keyTable[2] = -907961131;
        keyTable[3] = -610667285;
        keyTable[4] = -1049729814;
        keyTable[5] = -1793563429;
        keyTable[6] = 1692113396;
        keyTable[7] = -1282708955;
        keyTable[8] = 1741283740;
        keyTable[9] = -1066939935;
        keyTable[10] = -1049729814;
        keyTable[11] = -1059155144;
        keyTable[12] = 1692113396;
        keyTable[13] = 1354817171;
        keyTable[14] = -1257473999;
        keyTable[15] = 2016538239;
        keyTable[16] = 209203694;
        keyTable[17] = -1793563429;
        keyTable[18] = 1692113396;
        keyTable[19] = -274916325;
        // Builds the three entries of strings by XORing each char with a value chosen by its
        // position modulo 5, cycling 48, 105, 50, 80, 53. Readers still pass each result through
        // xorTransform.
        String unsimpownedStr[] = new String[3];
		
		char unencry[] = "\000\032A~R]\000".toCharArray();        
        int encLen = unencry.length;        
        for(int i = 0; i < encLen; i++)
		switch(i % 5){
		case 0: unencry[i] ^= 48;
		break;
		case 1: unencry[i] ^= 105;
		break;
		case 2: unencry[i] ^= 50;
		break;
		case 3: unencry[i] ^= 80;
		break;
		default: unencry[i] ^= 53; break;
		}
		
		String name = null;
		name = new String(unencry);
		
		System.out.println("good");
        
        unsimpownedStr[0] = name;
        
        unencry = "\003\027\032\014`\0326\014".toCharArray();        
		encLen = unencry.length;        
        for(int i = 0; i < encLen; i++)
			switch(i % 5){
			case 0: unencry[i] ^= 48;
			break;
			case 1: unencry[i] ^= 105;
			break;
			case 2: unencry[i] ^= 50;
			break;
			case 3: unencry[i] ^= 80;
			break;
			default: unencry[i] ^= 53; break;
			}
		name = null;
        name = new String(unencry);
		
		System.out.println("good");
        
        unsimpownedStr[1] = name;
        
        unencry = "\006W\034.\000b%j".toCharArray();        
        encLen = unencry.length;        
        for(int i = 0; i < encLen; i++)
			switch(i % 5){
			case 0: unencry[i] ^= 48;
			break;
			case 1: unencry[i] ^= 105;
			break;
			case 2: unencry[i] ^= 50;
			break;
			case 3: unencry[i] ^= 80;
			break;
			default: unencry[i] ^= 53; break;
			}
		name = null;
        name = new String(unencry);
		
		System.out.println("good");
        
        unsimpownedStr[2] = name;
        strings = unsimpownedStr;
    }

    //每个字符减1后与递增的序号异或
    public static String xorTransform(String str)
    {
        // Example: 'B' (66) at index 0 becomes 65 ^ 0 = 'A', while at index 3 it becomes 65 ^ 3 =
        // 'B'.
        char buff[] = new char[str.length()];
        str.getChars(0, str.length(), buff, 0);
        char ch = 0;
        for(int i = 0; i < buff.length; i++)
        {
			buff[i] = (char)((buff[i]-1)^ch);
	    	ch++;
        }
        return new String(buff);
    }

}
