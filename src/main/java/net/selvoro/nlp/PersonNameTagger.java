/*
 * Finds person names in text in two independent ways. getPersonNames works from pre-split tokens:
 * each token found in the combined first and last name sets anchors a name, which is extended
 * leftward over capitalized name words or single letters, and the longest non-overlapping span per
 * start offset is kept. getPersonNamesOpenNLP runs the OpenNLP tokenizer and person name finder
 * models that the constructor loads from files under ./models/opennlp, then maps each name back to
 * a character offset by string search. Both paths return EntityTaggerOutput entries typed
 * PERSON_NAME.
 */
package net.selvoro.nlp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.selvoro.nlp.ner.EntityTaggerOutput;
import net.selvoro.util.common.TextUtil;
import net.selvoro.util.common.TokenBoundary;
import net.selvoro.util.common.TokenGroup;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import opennlp.tools.util.Span;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersonNameTagger 
{
	private static final Logger logger = LogManager.getLogger(PersonNameTagger.class);
	private TokenNameFinderModel personNameModel = null;
	private TokenizerModel tokenizerModel = null;
	private static final TextUtil tu = new TextUtil();
	private static final int MAX_TOKENS_IN_PERSON_NAME = 3;
	/**
	 * Fixed confidence given to every name found by the dictionary path.
	 */
	private static final double MAX_CONFIDENCE_SCORE = 0.85d;
	private IWLLoader iwlLoader = IWLLoader.getInstance();
	private Set<String> firstNames = iwlLoader.getFirstNames();
	private Set<String> lastNames = iwlLoader.getLastNames();
	/**
	 * Union of both name sets, filled once in the constructor. Lookups test the lowercased token,
	 * so only lowercase entries in the loaded sets can ever match.
	 */
	private Set<String> allNames = new HashSet<String>();
	
	/**
	 * Delimiter characters that main passes to TextUtil.getAllDistinctTokens to split the input
	 * into tokens.
	 */
	protected static final String TOKEN_DELIM_1 = " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E-\".\u201C\u201D()[]{}`~|\'\u2018\u2019_\u2012\u2013\u2014\\/?=!+#*^&%\u00A9\u00AE\u2122";

	public PersonNameTagger()
	{
		InputStream personNameModelInStream = null;
		InputStream tokenizerInStream = null;
		// The union is built before the try block, so the dictionary path has its names even when
		// a model file is missing.
		this.allNames.addAll(this.firstNames);
		this.allNames.addAll(this.lastNames);
		
		try
		{
			//load the person name model
			
			personNameModelInStream = new FileInputStream("./models/opennlp/en-ner-person.bin");			
			 //loading the ME name finder model
			personNameModel = new TokenNameFinderModel(personNameModelInStream);
		    // A failure while reading a model leaves that model field null.
		    personNameModelInStream.close();
		    
		    //load the token model
		    tokenizerInStream = new FileInputStream("./models/opennlp/en-token.bin");
		    tokenizerModel = new TokenizerModel(tokenizerInStream);
		    tokenizerInStream.close();
		    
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
	            // The finally block closes any stream left open when an exception interrupts
	            // loading. Closing a FileInputStream that is already closed has no effect.
	            if (personNameModelInStream != null) 
	        	{
	            	personNameModelInStream.close();
	            }
	          }
	          catch (IOException ioex)
	          {
	        	  System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
	        	  ioex.printStackTrace();
	        	  logger.error(ioex.getMessage(), ioex);
	          }
	          try 
	          {
	            if (tokenizerInStream != null) 
		        {
		            tokenizerInStream.close();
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
	/**
	 * The name map is a LinkedHashMap, so names come out in the order their start offsets were
	 * first accepted, which follows the iteration order of inputTokens.
	 */
	public List<EntityTaggerOutput> getPersonNames(String originalInput, Set<TokenGroup> inputTokens)
	{
		List<EntityTaggerOutput> personNames = new ArrayList<EntityTaggerOutput>();
		Iterator<TokenGroup> iterTG =  inputTokens.iterator();
		Map<Integer, EntityTaggerOutput> indexesProcessed = new LinkedHashMap<Integer, EntityTaggerOutput>();
		List<TokenBoundary> tokenBoundaries = new ArrayList<TokenBoundary>(); 
		
		while(iterTG.hasNext()){
			TokenGroup tg = iterTG.next();
			if(this.allNames.contains(tg.getToken().toLowerCase()))
			{
				//Now check to see if any of the previous tokens in input are likely to be part of the 
				//person name.
				String inputLeftOfTG = originalInput.substring(0, tg.getIndex());
				// Up to two tokens before the anchor are fetched and split on runs of non-word
				// characters, so "B." and "B" both yield the part "B".
				String[] prevTextParts = (tu.getNTokensFromPrevText(inputLeftOfTG, 2)).split("\\W+");
				String lastQualifyingToken = "";
				String personNameParts = tg.getToken();
				// Walks backward from the token nearest the anchor. A lowercase-initial token ends
				// the walk. A capitalized token that is neither a known name nor one letter is
				// skipped, and the walk goes on past it.
				for(int i = prevTextParts.length - 1; i >= 0; i--)
				{
					String token = prevTextParts[i];
					if(token.length() > 0)
					{
						String tokenLCase = token.toLowerCase();
						
						if(Character.isUpperCase(token.charAt(0)))
						{
							// Single capital letters are accepted as initials even though no name
							// set contains them.
							if(this.allNames.contains(tokenLCase) || token.length() == 1)
							{
								lastQualifyingToken = token;
								personNameParts = token + " " + personNameParts;
							}
						}
						else
						{
							break;
						}
					}
				}
					// The leftmost accepted token is searched from the end of the left text, so
					// its start is the occurrence nearest the anchor.
					int startIndex = inputLeftOfTG.lastIndexOf(lastQualifyingToken);
					if(startIndex != -1)
					{
						// Parts were rejoined with single spaces. A name is kept only when that
						// exact text occurs in the input at this offset, so parts joined by other
						// characters produce nothing.
						if(originalInput.startsWith(personNameParts, startIndex)){
							EntityTaggerOutput etoSameIndex = indexesProcessed.get(startIndex);
							TokenBoundary tbound = new TokenBoundary();
							tbound.startIndex = startIndex;
							// End offsets are exclusive. For example, a start of 10 and an anchor
							// at 15 with size 5 give an end of 20 and a name size of 10.
							tbound.endIndex = tg.getIndex() + tg.getSize();
							TokenGroup tgPersonName = new TokenGroup(personNameParts, startIndex, tg.getIndex() + tg.getSize() - startIndex); 
							EntityTaggerOutput eto = new EntityTaggerOutput();
							eto.tg = tgPersonName;
							eto.isDictionaryMatch = false;
							eto.entityType = "PERSON_NAME";
							eto.confidenceScore = MAX_CONFIDENCE_SCORE;
							// At a new start offset the name is recorded only if it overlaps no
							// boundary recorded so far. At an offset already taken, a longer name
							// replaces the shorter one, but the older boundary stays in the list.
							if(etoSameIndex == null)
							{
								if(!TextUtil.hasOverlap(tokenBoundaries, startIndex, tbound.endIndex - startIndex))
								{
									indexesProcessed.put(startIndex, eto);
									System.out.println("---- " + tgPersonName.getToken());
									tokenBoundaries.add(tbound);
								}
								else
								{
									System.out.println("Skipping " + tgPersonName + " due to overlap.");
								}
							}
							else{								
								if(etoSameIndex.tg.getToken().length() < personNameParts.length()){
									indexesProcessed.put(startIndex, eto);
									System.out.println("---- " + tgPersonName.getToken());
									tokenBoundaries.add(tbound);
								}
							}
					
						}
						
					}
			
			}
		}
		//now extract all TokenGroup objects from the map and we will get the person names we desire
		for(Map.Entry<Integer, EntityTaggerOutput> mapEntry : indexesProcessed.entrySet())
		{
			// Each kept entry is checked against the boundaries recorded at other offsets; those at
			// its own start are its own and the shorter names it replaced.
			List<TokenBoundary> otherBoundaries = new ArrayList<TokenBoundary>();
			// Boundaries at this entry's own start are left out. They belong to this entry or to
			// shorter names it replaced, and checking them would make every replacement overlap
			// itself.
			for(TokenBoundary tb : tokenBoundaries){
				if(tb.startIndex != mapEntry.getKey().intValue()){
					otherBoundaries.add(tb);
				}
			}
			if(!TextUtil.hasOverlap(otherBoundaries, mapEntry.getValue().tg.getIndex(), mapEntry.getValue().tg.getSize())){
				personNames.add(mapEntry.getValue());
			}
			else
			{
				System.out.println("Skipping " + mapEntry.getValue().tg.getToken() + " due to overlap.");
			}
		}
		return personNames;
	}

	/**
	 * A new tokenizer and name finder are created on each call from the shared models.
	 */
	public List<EntityTaggerOutput> getPersonNamesOpenNLP(String input)
	{
		List<EntityTaggerOutput> personNames = new ArrayList<EntityTaggerOutput>();
		TokenizerME tokenizer = new TokenizerME(tokenizerModel);
	    NameFinderME nameFinder = new NameFinderME(personNameModel);
	    String tokens[] = tokenizer.tokenize(input);
	    Span nameSpans[] = nameFinder.find(tokens);
	    // Span start and end are token indexes, not character offsets, so each name's position in
	    // the input must be found by searching for its joined text.
	    String names[] = Span.spansToStrings(nameSpans, tokens);
	    if(nameSpans.length == names.length)
	    {
	    	int lastIndex = 0;
	    	for(int i = 0; i < nameSpans.length; i ++ )
	    	{
	    		Span nameSpan = nameSpans[i];
	    		EntityTaggerOutput eto = new EntityTaggerOutput();
	    		if(lastIndex < input.length())
	    		{
		    		// The search starts one character past the previous match, so a name that
		    		// repeats maps to successive occurrences. A name whose joined text does not
		    		// occur literally in the input is dropped.
		    		int startIndex = input.indexOf(names[i], lastIndex);
		    		if(startIndex != -1)
		    		{
			    		lastIndex = startIndex + 1; //the next search starts after this match
			    		System.out.println(names[i] + " start: " + nameSpans[i].getStart() + " end: " + nameSpans[i].getEnd() + " computed start: " + startIndex);
			    		TokenGroup tgName = new TokenGroup(names[i], startIndex, names[i].length());
			    		eto.tg = tgName;
			    		eto.isDictionaryMatch = false;
			    		eto.entityType = "PERSON_NAME";
			    		// Confidence comes from the name finder's probability for the span, not
			    		// from the fixed dictionary score.
			    		eto.confidenceScore = nameSpan.getProb();
			    		personNames.add(eto);
		    		}
	    		}
	    	}
	    }
		return personNames;
	}
	public static void main(String[] args) 
	{
		
		PersonNameTagger pnt = new PersonNameTagger();
		
		String input = "Corwin Dale Marsh of Tesla, Inc. (formerly Tesla Motors, Inc.) is an American electric vehicle and clean energy company based in Palo Alto, California. Tesla's current products include electric cars (the Model S, Model 3, Model X, and Model Y), battery energy storage from home to grid scale (the Powerwall, Powerpack, and Megapack), solar products (solar panels and solar roof tiles) and related products and services. Founded in July 2003 by engineers Martin Eberhard and Marc Tarpenning as Tesla Motors, the company\u2019s name is a tribute to inventor and electrical engineer Nikola Tesla. The next three employees"
				+ " were Ian Wright, Elon Musk, and J. B. Straubel, all of whom are named as co-founders of the company. Elon Musk, who formerly served as chairman and is the current CEO, said in 2006 that \"the overarching purpose of Tesla Motors...is to help expedite"
				+ " the move from a mine-and-burn hydrocarbon economy towards a solar electric economy\" and it would build a wide range of electric vehicles, including \"affordably priced family cars\", and"
				+ " co-market SolarCity solar panels to do so. Tesla later acquired SolarCity in 2016.";
		
		try
		{
			List<String> allDelim = new ArrayList<String>();
			allDelim.add(TOKEN_DELIM_1);
			// The input is tokenized with the class delimiter set before the dictionary path runs,
			// because getPersonNames needs tokens carrying their offsets.
			Set<TokenGroup> inputTGs = TextUtil.getAllDistinctTokens(input, allDelim, 4);
			
			List<EntityTaggerOutput> personNames = pnt.getPersonNames(input, inputTGs);
			for(EntityTaggerOutput eto : personNames){
				System.out.println("Name: " + eto.tg.getToken() + " Type: " + eto.entityType + " Confidence: " + eto.confidenceScore);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	

}
