/*
 * Renders the pages of a PDF held in memory to images with JPedal and returns them encoded as
 * TIFF, JPEG or another ImageIO format. Callers pass the bytes to the constructor, set options
 * through the setters, then call extraction, which reads the dpi and hires options and hands over
 * to decodeFile. decodeFile opens the PDF, checks encryption rights, renders each page at
 * scalingValue, converts it to gray when every reported colorspace id is accepted, and encodes it
 * into one shared stream.
 */
package pe.draberex.util.imagen;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;

import org.jpedal.PdfDecoder;

import pe.draberex.util.general.FileIO;

/**
 * Uses JPedal to extract the pages of a PDF file as images
 */
public class ExtractPagesAsThumbnails {

	/**
	 * Defaults to 72 and is replaced by dpiExtraction in extraction; the JPEG branch of decodeFile
	 * declares its own local dpi, so this field does not set the JPEG density.
	 */
	private int dpi ;

	private boolean outputMessages ;
	
	//location to save images
	String output_dir ;

	//pdf decoder object
	PdfDecoder decode_pdf ;
	
	private String format ;
	
	private boolean useHiresImage ;
	
	/**
	 * Both constructors call this, so jpg output, scaling 1 and no flags apply unless setters
	 * change them.
	 */
	private void initFields()
	{
       dpi = 72 ;       
       
       outputMessages = false ;
       
       output_dir = null ;
        
       decode_pdf = null ;
        
        format = "jpg";
        
        useHiresImage = false ;
        
        scalingValue = 1f ;
        dpiExtraction=null;
        hiresFlag=null;
        imagen=null;
        
        tiffFlag=null;
        jpgFlag=null;
        jpgQuality=null;
	}
	
	/**
	 * Static and shared by all instances: while true, at most ten pages are rendered, font
	 * replacements are skipped, and an unviewable encrypted file returns null instead of throwing.
	 */
	public static boolean isTest=true;	
	
	/**
	 * Valor de escalamiento de la imagen 
	 */
	private float scalingValue;	
	
	/**
	 * resolucion den dpi
	 */
	private String dpiExtraction;
	
	/**
	 * setter o bandera para schemitc o screen
	 */
	private String hiresFlag;
	
	/**
	 * archivo en bytes
	 */
	private byte[] imagen;
	
	private String tiffFlag;
	private String jpgFlag;
	private String jpgQuality;

	private ExtractPagesAsThumbnails()
	{
		initFields();
	}
	
	public ExtractPagesAsThumbnails(byte[] bytesPDF) {
		initFields();
		this.imagen = bytesPDF;
	}
	
	/**
	 * Extracts the pages of the pdf bytes as images in the configured format and returns the encoded bytes
	 */
	public byte[] extraction()
	{
		long startTime = System.currentTimeMillis();

		// Any non-integer text, e.g. "200dpi", ends extraction with a RuntimeException before the
		// PDF is opened.
		if(dpiExtraction!=null)
			try{
				dpi = Integer.parseInt(dpiExtraction);
			}catch(Exception eN)
			{
			  throw new RuntimeException("Problem with value "+dpiExtraction+" (must be integer)" );
			}

		// Any non-null hiresFlag enables hi-res display, even the text "false".
		if (PdfDecoder.hires || hiresFlag!=null)
			useHiresImage = true ;
		
		byte[] out = decodeFile();

		if (outputMessages)
		{
			System.out.println("Thumbnails created");

			System.out.println("elapsed time="+(System.currentTimeMillis()-startTime)+" mseg.");
		}
		return out;
	}

	/**open and decode file*/
	private byte[] decodeFile()
	{
		byte[] out = null;
		/**open the pdf file*/
		try
		{
			decode_pdf = new PdfDecoder(true);
			if(!isTest)PdfDecoder.setFontReplacements(decode_pdf);

			if (useHiresImage)
			{
				if (outputMessages)
					System.out.println("using hi resolution screen display..");
				decode_pdf.useHiResScreenDisplay(true);
			}

			if (outputMessages)
				System.out.println("Opening byte[] extraction at "+dpi+" dpi");

			decode_pdf.openPdfArray(imagen);
		}catch (Exception e)
		{
			// Any failure while creating the decoder or opening the bytes is printed, then
			// rethrown as RuntimeException.
			System.err.println("Exception "+e+" in pdf code");
			throw new RuntimeException("Exception "+e+" in pdf code");
		}
		//extract data from pdf
		
        if (!decode_pdf.isEncrypted() || decode_pdf.isFileViewable())
        {
        	//allow extraction if owner
        	if ((decode_pdf.isEncrypted() && !decode_pdf.isPasswordSupplied()) && decode_pdf.isExtractionAllowed() == false)
        	{
        		throw new RuntimeException("Extraction not allowed");
        	}

        	// A single stream serves the whole run: each page is appended and out is re-copied
        	// after every page. The returned array therefore holds all pages encoded back to back,
        	// or null if no page produced an image.
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();

        	int start=1,end=decode_pdf.getPageCount();
		  	// Pages are 1-based and end is inclusive; e.g. a 25-page file in test mode renders
		  	// pages 1 to 10.
		  	if(end>10 && isTest)end=10;
		  						
        	try
			{
                //extract the pageData from the pdf

                for(int page=start;page<end+1;page++)
				{
					if(outputMessages)
					{
						System.out.println("Reading Page "+page+" scaling "+scalingValue);
					}

					//set to extract data
					decode_pdf.setPageParameters(scalingValue, page);
					decode_pdf.setEnableLegacyJPEGConversion(true);

	        BufferedImage image_to_save = null;

					image_to_save = decode_pdf.getPageAsImage(page);
					
					//option 1 (graphics mode) returns the unique colorspaces used
					Iterator colorspacesUsed=
						decode_pdf.getPageInfo(1);
					
					//assume all gray
					boolean isGrayOnly=colorspacesUsed!=null;
					
					//iterate and only allow gray ones (DeviceGray and ICC colorspace ids)
					while (colorspacesUsed!=null && colorspacesUsed.hasNext())
					{
						// Any id outside the two accepted values leaves the page in color; an
						// empty iterator keeps it gray, while a null one starts it as color.
						int nextID=((Integer) colorspacesUsed.next()).intValue();
						if(nextID!=1568372915 && nextID!=391471749)
	    					isGrayOnly=false;
					}
					
					//we can save as gray 
					if(isGrayOnly && image_to_save != null)
	    			{
	    				// Drawing the color render onto a TYPE_BYTE_GRAY buffer converts every
	    				// pixel to a single gray byte.
	    				BufferedImage grayImage=new BufferedImage(
							image_to_save.getWidth(), image_to_save.getHeight(),
	    					BufferedImage.TYPE_BYTE_GRAY);
	    				
	    				//draw in gray to buffer and replace color image
	    				Graphics g= grayImage.getGraphics();
	    				g.drawImage(image_to_save, 0, 0, null);
	    				g.dispose();
	    				image_to_save=grayImage;
	    			}
	    					
	    			// A null render is skipped without touching out or the stream.
	    			if (image_to_save == null)
					{
						if (outputMessages)
							System.out.println("No image generated - are you using client mode?");
					}
					else
					{
						// Only the text true, in any letter case, turns on PackBits compression
						// for TIFF output.
						boolean compressTiffs=tiffFlag!=null && tiffFlag.toLowerCase().equals("true");
						
						//save as tiff value
						if(org.jpedal.io.JAIHelper.isJAIused())
							org.jpedal.io.JAIHelper.confirmJAIOnClasspath();

						// TIFF is written only when JAIHelper reports JAI in use; a tif format
						// without it falls through to the ImageIO branch.
						if(org.jpedal.io.JAIHelper.isJAIused() && format.startsWith("tif")){
							TIFFEncodeParam params = new TIFFEncodeParam();
							if(compressTiffs)
								params.setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS );
							JAI.create("encode", image_to_save, baos, "TIFF", params);
							out = baos.toByteArray();
						}else 
						if(jpgFlag!=null  && format.startsWith("jp") && jpgQuality!=null)
						{
							// Locals shadow the dpi field. If jpgFlag parses but jpgQuality does
							// not, the parsed density is kept with quality 0.5; a jpgFlag failure
							// keeps both defaults, 96 and 0.5.
							int dpi=96;
							float quality=0.5f;
							try{
								dpi=Integer.parseInt(jpgFlag);
								quality=Float.parseFloat(jpgQuality);				
							}catch(Exception e){e.printStackTrace();}
							
							JPEGImageEncoder jpegEncoder = JPEGCodec.createJPEGEncoder(baos);
							JPEGEncodeParam jpegEncodeParam = jpegEncoder.getDefaultJPEGEncodeParam(image_to_save);
							jpegEncodeParam.setQuality(quality, false);
							jpegEncodeParam.setDensityUnit(JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
							jpegEncodeParam.setXDensity(dpi);
							jpegEncodeParam.setYDensity(dpi);

							jpegEncoder.encode(image_to_save, jpegEncodeParam); 
							out = baos.toByteArray();
							
							if(outputMessages)
								System.out.println("Setting "+format+" to "+dpi+" dpi and quality "+quality);
						}else{
							//save as any other format using ImageIO
							ImageIO.write(image_to_save, format, baos);
							out = baos.toByteArray();
							if(outputMessages)
								System.out.println("Setting "+format+" to 96 dpi <default>");
						}
					}

					//flush page from memory
					decode_pdf.flushObjectValues(true);
					
				}
			}catch (Exception e)
			{	
			    // The decoder is closed before rethrowing; only the exception message is kept, not
			    // its stack.
			    decode_pdf.closePdfFile();
			    throw new RuntimeException("Exception "+e.getMessage()+" with thumbnails on pdf byte[]=");
			}
        }
        else if (!isTest) //show message if user trying to extract content
        {   
        	throw new RuntimeException("Wrong password password used");
        }
		// Also reached for an encrypted, unviewable file in test mode, in which case out is still
		// null.
		decode_pdf.closePdfFile();
		return out;
	}
	
	/**
	 * converts a fixed test pdf file to a jpg image
	 */
	public static void main(String[] args)
	{
		// Runs one sample conversion at 200 dpi, scale 2.44 and JPEG quality 0.5 with messages on,
		// writing the result beside the input.
		try{
		byte[] b0 = getBytesFromFile("C:\\pdf\\012000000464.pdf");
		ExtractPagesAsThumbnails obj = new ExtractPagesAsThumbnails(b0);
		obj.dpiExtraction = "200";
		obj.scalingValue = 2.44F;
		obj.hiresFlag = "true";
		
		obj.jpgFlag = "200";
		obj.jpgQuality = "0.5";
		obj.outputMessages=true;
		b0 = obj.extraction();
		FileIO.saveBytesToFile("c:\\pdf\\012000000464s.jpg", b0);
		System.out.println("file size="+b0.length);
		}catch(Exception e){e.printStackTrace();}
	}
	
	private static void showCommandLineValues()
	{
		System.out.println("Example can take 1-5 parameters");
		System.out.println("Value 1 is the file name or directory of PDF files to process");
		System.out.println("4 optional values of:-\nimage type (jpeg,tiff,png), \nscaling (100 = full size), \n"+
		                     "password for protected file (or null) can also be added ,\noutput path (must end with / or \\ character)");
		System.exit(0);
	}

	/**make sure all chars are digits*/
	private static boolean isNumber(String value)
	{
		boolean isNumber = true;

		int charCount = value.length();
		for(int i=0;i<charCount;i++)
		{
			char c = value.charAt(i);

			// Both sides are plain comparisons, so the non-short-circuit | gives the same result;
			// an empty string returns true.
			if (c<'0' | c>'9')
			{
				isNumber = false;
				i = charCount;
			}
		}

		return isNumber;
	}
	
	/**
	 * @return directory containing images
	 */
	public String getOutputDir()
	{
		return output_dir;
	}
	
	/**
	 * metodo que convierte el contenido de un archivo en un array de bytes
	 * @param file_name ruta del archivo
	 * @return archivo en byte[]
	 * @throws IOException
	 */
  public static byte[] getBytesFromFile(String file_name)
    throws IOException {
	  File file = new File(file_name);
	// A missing file returns null after printing a message, so callers must check for null.
	if (!file.exists()) {
		System.out.println("File " + file + " not found");
		System.out.println("May need full path");
		return null;
	}

    InputStream is = new FileInputStream(file);
    try {
      long length = file.length();
      byte[] bytes = new byte[(int) length];

      int offset = 0;
      int numRead = 0;
      // read may return fewer bytes than asked, so the loop keeps reading from offset until the
      // buffer is full or read returns -1 at end of stream.
      while (offset < bytes.length
          && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
        offset += numRead;
      }

      // Reaching end of stream before the buffer is full, e.g. a file that shrank after its length
      // was taken, is reported as IOException.
      if (offset < bytes.length) {
        throw new IOException("Could not completely read file "+ file.getName());
      }
    
      return bytes;
    } finally {
      is.close();
    }
  }

  public void setOutputMessages(boolean outputMessages) {
    this.outputMessages = outputMessages;
  }

  public boolean isOutputMessages() {
    return outputMessages;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public String getFormat() {
    return format;
  }

  public void setScalingValue(float scalingValue) {
    this.scalingValue = scalingValue;
  }

  public float getScalingValue() {
    return scalingValue;
  }

  public void setDpiExtraction(String dpiExtraction) {
    this.dpiExtraction = dpiExtraction;
  }

  public String getDpiExtraction() {
    return dpiExtraction;
  }

  public void setHiresFlag(String hiresFlag) {
    this.hiresFlag = hiresFlag;
  }

  public String getHiresFlag() {
    return hiresFlag;
  }

  public void setTiffFlag(String tiffFlag) {
    this.tiffFlag = tiffFlag;
  }

  public String getTiffFlag() {
    return tiffFlag;
  }

  /**
   * Used as JPEG density only when jpgQuality is also set and format starts with jp.
   */
  public void setJpgFlag(String jpgFlag) {
    this.jpgFlag = jpgFlag;
  }

  public String getJpgFlag() {
    return jpgFlag;
  }

  public void setJpgQuality(String jpgQuality) {
    this.jpgQuality = jpgQuality;
  }

  public String getJpgQuality() {
    return jpgQuality;
  }
}
