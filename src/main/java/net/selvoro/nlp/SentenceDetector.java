/*
 * Loads an OpenNLP sentence model from ./models/opennlp/en-sent.bin in the constructor and splits
 * text into sentence strings with it. The model lives in a static field, so each new instance
 * reloads it and replaces the model shared by all instances.
 */
package net.selvoro.nlp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SentenceDetector {

	private static final Logger logger = LogManager.getLogger(SentenceDetector.class);
	
	/**
	 * Assigned only after a model loads successfully. A failed load therefore leaves it null, or
	 * holding the model from an earlier instance.
	 */
	private static SentenceModel sentenceModel = null;
	
	public SentenceDetector()
	{
		InputStream modelInStream = null;
		try
		{
			//load the sentence model
			modelInStream = new FileInputStream("./models/opennlp/en-sent.bin");
			sentenceModel = new SentenceModel(modelInStream);
			modelInStream.close();
		}
		catch (FileNotFoundException fnfe)
		{
	    	System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + fnfe.getMessage());
	    	fnfe.printStackTrace();
	    	logger.error(fnfe.getMessage(), fnfe);
		}
		catch (IOException ioex)
		{
		 	System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
		 	ioex.printStackTrace();
		 	logger.error(ioex.getMessage(), ioex);
		}
		
		finally 
		{
	          try 
	          {
	            if (modelInStream != null) 
		      	{
	            	modelInStream.close();
		        }
	          }
	          catch (IOException ioex)
	          {
	        	  System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
	        	  ioex.printStackTrace();
	        	  logger.error(ioex.getMessage(), ioex);
	          }
        }
	}
	public String[] detectSentences(String paragraph) throws IOException
	{
		// A fresh detector is built on each call from the shared model.
		opennlp.tools.sentdetect.SentenceDetector sentenceDetector = new SentenceDetectorME(sentenceModel);
		String[] sentences = sentenceDetector.sentDetect(paragraph);
		return sentences;
	}

}
