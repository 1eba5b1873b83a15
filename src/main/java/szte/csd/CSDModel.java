package szte.csd;

import edu.stanford.nlp.trees.GrammaticalStructure;
import edu.stanford.nlp.trees.Tree;
import edu.stanford.nlp.trees.TreeGraphNode;
import edu.stanford.nlp.trees.TypedDependency;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import szte.datamining.DataHandler;
import szte.datamining.DataMiningException;
import szte.datamining.Model;
import szte.nlputils.Util;

/**
 * This class represents a CSD named-entity annotator model containing a classifier and a dictionary. 
 */
public class CSDModel {
	/**
	* The dictionary that maps classes to sets of terms.
	*/
	protected Map<String, Set<String>> terms = null;

	/**
	 * The modifier classifier used by this model. 
	 */
	protected Model modifier = null;
	
	/**
	 * The tokenizer used by this model.
	 */
	protected Tokenizer tokenizer = null;
	
	/**
	 * The parser used by this model.
	 */
	protected SyntaxParser parser = null;
	
	/**
	 * The data handling object that the modifier classifier uses. 
	 */
	protected DataHandler datahandler = null;
	
	/**
	 * Decides the dependency parsing setting, if 0, no dependency parsing features are used. 
	 */
	protected int fe_depparse = 0;
	
	/**
	 * The task the model is built for. 
	 */
	protected String task = "";
	
	/**
	 * The allowed length of term phrases. Note, that length 1 means the model can
	 * only detected single word terms. The default value is 1.
	 * 
	 */
	public static int PHRASELENGTH = 1;
	
	/**
	 * The default constructor.
	 */
	public CSDModel( )
	{
		terms = new TreeMap<String, Set<String>>();
		modifier = null;
		tokenizer = new Tokenizer( );
	}

	/**
	 * Constructs and initializes a CSD model for a certain task using the features 
	 * specified by the parameters.
	 * @param t the task for which the model is built
	 * @param dep the dependency parsing setting used for feature extraction
	 */
	public CSDModel( String t, int dep )
	{
		terms = new TreeMap<String, Set<String>>();
		modifier = null;

		task = t;

		fe_depparse = dep;

		// The "obes" task never gets a parser, whatever the value of dep.
		if ( t.equals( "obes" ) )
			tokenizer = new Tokenizer( null );
		else {
			if ( dep > 0 )
			{
				parser = new SyntaxParser( t );
				tokenizer = new Tokenizer( parser.getDocProcessor( ) );			
			}
			else 
				tokenizer = new Tokenizer( );
		}
	}

	/**
	 * Trains the CSD model's classifier.
	 * @param train the data to be used for training
	 */
	public void trainClassifier( DataHandler train ) 
	{
		datahandler = train;
		// The dataset is saved before training, so it is written even if training fails. On
		// failure, modifier keeps its previous value.
		train.saveDataset( "mody" );
		
		try {
			modifier = train.trainClassifier( );
		} catch (DataMiningException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries whether a POS tagged sentence is modified by the CSD phenomenon at a given position.
	 * @param sentence the POS tagged sentence (see {@link Sentence} 
	 * @param pos the position of the supposed modified term within the sentence
	 * @return decision on whether the sentence is modified
	 */
	public boolean isAltered( Sentence sentence, int pos )
	{
		// The single instance reuses the training feature set so its features match the
		// classifier's. The id "X" must be the same here and when the prediction is read.
		DataHandler inst = datahandler.createEmptyDataHandler( );
		Map< String, Object > param = new HashMap<String, Object>( );
		param.put( "useFeatureSet", datahandler );
        inst.createNewDataset( param );

        featureExtract( inst, "X", sentence, pos );
		
        try {
			return (Boolean) inst.classifyDataset( modifier ).getPredictedLabel( "X" );
		} catch (Exception e) {
		    e.printStackTrace();
		}
			
		// A failed classification counts as not modified, so the term is still counted by predict.
		return false;	
	}

	/**
	 * Looks for a dictionary term ending at the given position, growing the phrase
	 * backwards up to PHRASELENGTH tokens.
	 * @return the class of the matched term, or null if none matches
	 */
	public static String matchTerm( List<String> tokens,  int pos, Map<String, Set<String>> termsset )
	{
		String phrase = tokens.get( pos );
		int i = 1;
		
		// Checks phrases of growing length that end at pos. With PHRASELENGTH 2 and tokens [a, b,
		// c] at pos 2, it tries "c", then "b c", and stops before "a b c". The first label in the
		// map's key order that holds the phrase wins.
		while ( true )
		{			
			for ( String label : termsset.keySet() )
			{
				if ( termsset.get( label ).contains( phrase ) )
					return label;
			}
	
			// The phrase cannot grow past the start of the sentence.
			if ( pos - i >= 0 )			
				phrase = tokens.get( pos - i ) + " " + phrase;
			else
				return null;
			
			i++;
			
			if ( i > PHRASELENGTH )
				return null;		
		}		
	}

	public Model getModifier( )
	{
		return modifier;
	}

	public Map<String, Set<String>> getTerms()
	{
		return terms;
	}
	
	/**
	 * Finds the occurrence of a CSD term ending at a given position in a sentence.
	 * @param tokens the sentence tokens
	 * @param pos the position of the last token of the supposed term
	 * @return the name of the class the term belongs to
	 */
	public String isTerm( List<String> tokens,  int pos ) { 
		return matchTerm( tokens, pos, terms );
	}

	/**
	 * Annotates a document.
	 * @param doc the document to be annotated
	 * @return a set of names of named entity classes occurring in the document 
	 */
	public Set<String> predict( String doc ) { return predict( doc, false ); }
	
	/**
	 * Annotates a document, optionally disregarding the classifier's decisions on whether the term is modified.
	 * @param doc the document to be annotated
	 * @param no_csd decision on modified term detection is ignored
	 * @return a set of names of named entity classes occurring in the document
	 */
	public Set<String> predict( String doc, boolean no_csd )
	{
		List<Sentence> sentences = tokenizer.tokenise( doc );		

		Set<String> pred = new HashSet<String>( );
		
		for ( Sentence sent : sentences )
		{
			List<String> 	tokens = sent.tokens;

			for ( int i = 0; i < tokens.size(); ++i )
			{
				// Single-character tokens are never treated as terms.
				if ( tokens.get( i ).length( ) > 1 )
				{		
					// The classifier runs before the dictionary lookup, so every token is
					// classified unless no_csd is set. This needs a trained model, because
					// datahandler is set only by trainClassifier or restore.
					if ( no_csd || !isAltered( sent, i ) )
					{
						String label = isTerm( tokens, i ); 
						if ( label != null )
							pred.add( label );
					}
				}
			}		
		}

		return pred;
	}
	
	/**
	 * Extracts features describing the context of a CSD term.
	 * @param dh data handler used to store the features 
	 * @param id document id  
	 * @param sentence the POS tagged sentence where the term occurred (see {@link Sentence} 
	 * @param pos the position of the term's last token in the sentence
	 */
	public void featureExtract( DataHandler dh, String id, Sentence sentence, int pos )
	{
		// A term at the start of the sentence has no preceding tokens to use as features.
		if ( pos == 0 )
			dh.setLabel( id, false );
		
		// Each token before the term becomes a binary bag-of-words feature.
		for ( int i = 0; i < pos; ++i )
		{
			dh.setBinaryValue( id, sentence.tokens.get( i ), true );
		}
			
		// the obes model has no parser, so it takes no dependency features
		if ( fe_depparse > 0 && parser != null )
		{
			if (  isTerm( sentence.tokens, pos ) != null )
			{
				// build dependency structure
				GrammaticalStructure gstruct = parser.parseSentence( sentence.original_sentence );
				
				// If parsing fails, only the preceding-token features are kept.
				if ( gstruct == null )
					return;
				
				try {	
					// check the brothers of the term in the dependency structure		
					TreeGraphNode targetNode = gstruct.getNodeByIndex( pos + 1 );
			
					for ( Tree b : targetNode.parent().children() )
					{
						dh.setBinaryValue( id, "BROT#" + b.value(), true );
					}
						
					TreeGraphNode p = null; 
					// collapsed dependencies may hold a cycle, so each walk ends at a node it has seen
					Set<TreeGraphNode> walked = new HashSet<TreeGraphNode>();
					
					do 
					{
						p = null;
						boolean hasdep = false;
						
						// An even setting adds the subject-chain features. A setting divisible by
						// 3 uses the sentence token instead of the node value, so a setting of 6
						// does both.
						if ( fe_depparse % 2 == 0 )
						{
							//	follow the dependents starting from the first subject dependency
							for ( TypedDependency d : gstruct.typedDependenciesCollapsed() )
							{
								if ( d.reln().toString( ).equals( "nsubj" ) && d.gov().equals( targetNode ) ) 		
								{
									TreeGraphNode q = targetNode;
									Set<TreeGraphNode> seen = new HashSet<TreeGraphNode>();
									
									do 
									{	
										hasdep = false;

										// Only the first dependent of each node is followed, so
										// this walks a single chain.
										for ( TypedDependency dd : gstruct.typedDependenciesCollapsed() )
										{
											if ( dd.gov().equals( q ) )		
											{
												q = dd.dep( );
												
												// q is always a dependent, never ROOT, so index - 1
												// is a valid token position.
												String token = ( fe_depparse % 3 == 0 ) ? sentence.tokens.get( q.index() - 1 ) : q.value( );
												
												dh.setBinaryValue( id, "SUBJgov#" + token, true );
												dh.setBinaryValue( id, "SUBJrln#" + dd.reln().toString( ), true );															
												dh.setBinaryValue( id, "SUBJgovrln#" + dd.reln().toString( ) + "#" + token, true );
												hasdep = true;													
												break;
											}
										}									
									} while ( hasdep && seen.add( q ) );
									
									break;
								}
							}
						}
						
						// Climbs from the term through its governors until a node has no governor
						// or is reached a second time.
						for ( TypedDependency d : gstruct.typedDependenciesCollapsed() )
						{
							if ( d.dep().equals( targetNode ) ) 
							{	
								p = d.gov( );
									
								// the ROOT node (index 0) stands for no token
								String token = ( fe_depparse % 3 == 0 && p.index() > 0 ) ? sentence.tokens.get( p.index() - 1 ) : p.value( );
								
								dh.setBinaryValue( id, "DEPgov#" + token, true );
								dh.setBinaryValue( id, "DEPrln#" + d.reln().toString( ), true );
								dh.setBinaryValue( id, "DEPgovrln#" + d.reln().toString( ) + "#" + token, true );										
								
								break;
							}
						}

						targetNode = p;	

					} while ( p != null && walked.add( p ) );
					
				} catch ( Exception e )
				{
					e.printStackTrace();
					System.err.println( sentence.original_sentence );
					System.err.println( sentence.tokens );
				}
			}
		}
	}

	/**
	 * Logs the elements of a CSD model.
	 */
	public void log( PrintWriter log ) { 
		log.println( " Terms:" );
	
		for ( String label : terms.keySet() )
			log.println ( "  " + label + ": " + terms.get( label ) );
		
		if ( modifier != null )
		{
			log.println( " Modifier:\n" + modifier );
			modifier.printModel( log );
		}

		log.println(  );

	}

	public Tokenizer getTokenizer()
	{
		return tokenizer;
	}
	
	/**
	 * Serializes a model (a dictionary and a classifier) to disk.
	 * @param filename the name of the file where the model is stored
	 */
	public void serialize( String filename ) {
		// Cached parses are stored before the model file is written.
		if ( parser != null )
			parser.serailizeParsedSentences( );
		
		try {
			FileOutputStream 	fos = new FileOutputStream( filename );
			GZIPOutputStream 	gz  = new GZIPOutputStream( fos );
			ObjectOutputStream 	oos = new ObjectOutputStream( gz );
			oos.writeObject( terms );
			oos.writeObject( modifier );
			oos.writeObject( fe_depparse );
			oos.writeObject( PHRASELENGTH );
			oos.writeObject( task );	
			oos.writeObject( datahandler );
			oos.flush();
			oos.close();
			fos.close();	
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores a model (a dictionary and a classifier) from disk.
	 * @param filename the name of the file where the model is stored
	 */
	public static CSDModel restore( String filename ) {
		try ( FileInputStream fis 		 = new FileInputStream( filename );
			GZIPInputStream gs  		 = new GZIPInputStream( fis );
			ObjectInputStream ois 		 = new ObjectInputStream( gs ) ) {
			
			CSDModel csd = new CSDModel(  );
			
			// The reads must follow the exact order of the writes in serialize: terms, modifier,
			// fe_depparse, PHRASELENGTH, task, datahandler. Changing one side alone breaks every
			// stored model.
			csd.terms 	  = (Map<String, Set<String>>) ois.readObject();
			csd.modifier  = (Model)  ois.readObject();
			csd.fe_depparse = (Integer) ois.readObject();
			// PHRASELENGTH is static, so restoring a model changes the phrase length for every
			// CSDModel in the process.
			PHRASELENGTH = (Integer) ois.readObject();
			csd.task = (String) ois.readObject();
			
			if ( csd.task.equals( "obes" ) )
				csd.tokenizer = new Tokenizer( null );
			else {
				// When the task is not "obes" and fe_depparse is 0, the default Tokenizer from the
				// no-argument constructor is kept.
				if ( csd.fe_depparse > 0 )
				{
					csd.parser = new SyntaxParser( csd.task );
					csd.tokenizer = new Tokenizer( csd.parser.getDocProcessor( ) );
				}
			}
			
			csd.datahandler  = (DataHandler)  ois.readObject();
												
			return csd;		
			
		} catch ( Exception  e ) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Main method to annotate a file using a pre-trained model
	 * 
	 * @param args expects two arguments: the model file and the text file to be annotated
	 */
	public static void main(String[] args) 
	{
		if ( args.length != 2 )
		{
			System.err.println( "usage: CSDModel modelfile inputfile" );
			System.exit( 1 );
		}
		
		CSDModel csd = CSDModel.restore( args[ 0 ] );
		
		if ( csd == null )
			System.exit( 1 );
		
		System.out.println( csd.predict( Util.readFileToString( args[ 1 ] ) ) );
	}
}
