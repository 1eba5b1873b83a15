package szte.csd;

import cc.mallet.classify.FeatureConstraintUtil;
import cc.mallet.types.AugmentableFeatureVector;
import cc.mallet.types.Instance;
import cc.mallet.types.Label;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import szte.csd.baseline.Bioscope;
import szte.csd.baseline.CMCRuleBased;
import szte.csd.baseline.ObesRuleBased;
import szte.csd.baseline.RuleBasedCSD;
import szte.csd.baseline.SentenceRemover;
import szte.csd.indicatorsel.CondEntropyIndicatorSelector;
import szte.csd.indicatorsel.IndicatorSelector;
import szte.csd.indicatorsel.MaxEntIterativeIndicatorSel;
import szte.csd.indicatorsel.MaxEntSelector;
import szte.csd.indicatorsel.MutualInfoIndicatorSelector;
import szte.csd.indicatorsel.ProbIndSel;
import szte.csd.indicatorsel.TresholdOptimizer;
import szte.datamining.ClassificationResult;
import szte.datamining.DataHandler;
import szte.datamining.Model;
import szte.datamining.mallet.MalletDataHandler;
import szte.io.CMCDataHolder;
import szte.io.Document;
import szte.io.DocumentSet;
import szte.io.ObesDocumentSet;
import szte.io.ReutersDocSet;
import szte.io.WikiDocSet;
import szte.nlputils.MapUtils;

public class ContentShiftDetector {
    /** the CSD model: the terms of each label and the classifier of altered occurrences */
    protected CSDModel csd = null;

    /** the iteration number of the algorithm */
    protected int iteration = 0;

    /** there is the file to write the logs out */
    protected PrintWriter log = null;

    /** this one is for data handling */
    protected DataHandler datahandler = null;

    /** selects the indicator terms of the labels */
    protected IndicatorSelector indicatorselector = null;

    /** the VSM of the training set */
    protected DataHandler traindata = null;

    /** tokenize text into sentences */
    protected Tokenizer tokenizer = null;

    /** the training documents read from a file */
    protected DocumentSet train = null;

    protected DocumentSet eval = null;

    /** task: { cmc|obes|wiki|reuters } */
    protected String task = "cmc";

    protected boolean do_not_use_csd = false;

    /** this is how many times the iteration of label-fitting has to be run */
    protected int iterationNum = 3;

    /** the name of the file the trained CSD model is serialized to */
    protected String outputModelName;

    /** write the predicted labels of the eval documents to a file */
    protected boolean logprediction = false;

    /** Perform feature selection for baseline */
    protected boolean baseline_featuresel = false;

    /** rule-based CSD model */
    protected RuleBasedCSD rulebasedCSD = null;

    /** negated terms */
    protected Map<String, Set<String>> negative_terms = null;

    /** overlapping terms */
    protected Map<String, Set<String>> overlapping_terms = null;

    /**
	 * Reads in the parameters and the corpora and sets up the CSD model, the
	 * indicator selector and the optional rule-based CSD.
	 * 
	 * @param prop
	 *            the parameters for the app
	 */
    public ContentShiftDetector(Properties prop) {
        task = prop.getProperty("task");
        // Corpora are chosen by task, so task has to be read first; an unknown task ends the
        // process with exit code 2.
        readCorpora();
        setIndicatorSelector(prop.getProperty("indicatorselector"));
        String logfile = "log/ltc";
        try {
            if (!new File("log").exists())
                new File("log").mkdir();
            // The log name joins task, selector and lemmatize settings, so runs that differ in
            // these write separate logs while identical runs overwrite each other.
            logfile += "_" + task + "_" + prop.getProperty("indicatorselector") + "_" + prop.getProperty("lemmatize");
            log = new PrintWriter(logfile);
        } catch (FileNotFoundException e) {
            System.err.println("Cannot create " + logfile);
        }
        datahandler = new MalletDataHandler();
        // These properties are compared without a null check, so each of them must be present in
        // the parameter file.
        if (prop.getProperty("baselineFeaturesel").equals("1"))
            baseline_featuresel = true;
        csd = new CSDModel(task, Integer.parseInt(prop.getProperty("syntaxFE")));
        tokenizer = csd.getTokenizer();
        if (prop.getProperty("lemmatize").equals("1"))
            tokenizer.lemmatiseOn();
        CSDModel.PHRASELENGTH = Integer.parseInt(prop.getProperty("phraselength"));
        iterationNum = Integer.parseInt(prop.getProperty("iterationNum"));
        outputModelName = prop.getProperty("model");
        logprediction = prop.getProperty("logPrediction").equals("1");
        // Any other RBcsd value, including "in-sent" with a task other than obes or cmc, leaves
        // the learned CSD in use.
        rulebasedCSD = null;
        if (prop.getProperty("RBcsd").equals("sent")) {
            rulebasedCSD = new SentenceRemover(task);
        } else if (prop.getProperty("RBcsd").equals("in-sent") && task.equals("obes")) {
            rulebasedCSD = new ObesRuleBased();
        } else if (prop.getProperty("RBcsd").equals("in-sent") && task.equals("cmc")) {
            rulebasedCSD = new CMCRuleBased();
        } else if (prop.getProperty("RBcsd").equals("bioscope")) {
            if (!task.equals("cmc")) {
                System.err.println("Bioscope baseline can be applied just on CMC");
                System.exit(2);
            }
            rulebasedCSD = new Bioscope();
        }
    }

    public ContentShiftDetector() {
        indicatorselector = new ProbIndSel();
        try {
            log = new PrintWriter("log_noname");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        datahandler = new MalletDataHandler();
        csd = new CSDModel();
        tokenizer = new Tokenizer();
    }

    public void setIndicatorSelector(String indsel) {
        if (indsel.equals("condent"))
            indicatorselector = new CondEntropyIndicatorSelector();
        else if (indsel.equals("mi"))
            indicatorselector = new MaxEntIterativeIndicatorSel();
        else if (indsel.equals("mutualinfo"))
            indicatorselector = new MutualInfoIndicatorSelector();
        else if (indsel.equals("maxent"))
            indicatorselector = new MaxEntSelector();
        else if (indsel.equals("prob"))
            indicatorselector = new ProbIndSel();
        else {
            System.err.println("unknown indicatorselector " + indsel);
            System.exit(3);
        }
        // The threshold depends on both the selector name and the task, so task must be set before
        // this call.
        indicatorselector.setThreshold(TresholdOptimizer.getThreshold(indsel, task));
    }

    /**
	 * Read corpora train and eval according to the value of the member variable
	 */
    public void readCorpora() {
        if (task.equals("cmc")) {
            train = new CMCDataHolder();
            train.readDocumentSet("corpus/2007ChallengeTrainData.xml");
            eval = new CMCDataHolder();
            eval.readDocumentSet("corpus/2007ChallengeTestDataCodes.xml");
        } else if (task.equals("obes")) {
            train = new ObesDocumentSet();
            // The path string packs two paths separated by "|", which the document set splits
            // itself.
            train.readDocumentSet("corpus/obes/|corpus/obesity_standoff_annotations_training_all.xml");
            eval = new ObesDocumentSet();
            eval.readDocumentSet("corpus/obes_test/|corpus/obesity_standoff_annotations_test.xml");
        } else if (task.equals("wiki")) {
            train = new WikiDocSet();
            train.readDocumentSet("corpus/wiki.txt|corpus/wiki_train_labels");
            eval = new WikiDocSet();
            eval.readDocumentSet("corpus/wiki.txt|corpus/wiki_eval_labels");
        } else if (task.equals("reuters")) {
            train = new ReutersDocSet();
            train.readDocumentSet("corpus/reuters.xml|TRAIN");
            eval = new ReutersDocSet();
            eval.readDocumentSet("corpus/reuters.xml|TEST");
        } else {
            System.err.println("Unknown task " + task);
            System.exit(2);
        }
    }

    /** fix a termination criteria */
    protected boolean termination() {
        // With iterationNum 3 the loop body runs for iterations 1, 2 and 3.
        if (iteration >= iterationNum)
            return true;
        return false;
    }

    /**
	 * Evaluate the system by the fmeasure metric and logs it
	 */
    protected void evaluate(DocumentSet eval) throws Exception {
        log.println("Iteration " + iteration + ".");
        csd.log(log);
        log.println("DOCCLASS WITHOUT CSD:");
        // The flag is shared state read by isAltered, so it must be reset before the second
        // fmeasure call or CSD would stay off for the rest of the run.
        do_not_use_csd = true;
        log.println(fmeasure(eval));
        do_not_use_csd = false;
        log.println("DOCCLASS WITH CSD:");
        log.println(fmeasure(eval));
        log.println("CSD ITSEF:\n" + csd_fmeasure(eval));
        log.println("--------------------------\n");
        log.flush();
    }

    /**
	 * Evaluate the CSD itself by the fmeasure
	 */
    protected String csd_fmeasure(DocumentSet eval) throws Exception {
        int tp = 0, fp = 0, fn = 0;
        int n = 0;
        for (Document doc : eval) {
            Set<String> docClassPred = csd.predict(doc.getText(), true);
            // Documents with no label predicted without CSD give nothing to judge, so they are
            // skipped and not counted in n.
            if (docClassPred.size() == 0)
                continue;
            Set<String> modPred = csd.predict(doc.getText(), false);
            for (String label : docClassPred) {
                n++;
                boolean etalon = doc.getLabels().contains(label);
                boolean pred = modPred.contains(label);
                // Here the positive class is "not altered": a label predicted without CSD, kept
                // with CSD and absent from the gold labels counts as a true positive.
                if (!etalon && !pred)
                    tp++;
                else if (etalon && !pred)
                    fp++;
                else if (!etalon && pred)
                    fn++;
            }
        }
        // With no true positives and no false positives this is 0/0 and yields NaN, which is
        // printed as is.
        double prec = (double) tp / (tp + fp);
        double rec = (double) tp / (tp + fn);
        double f = 2 * prec * rec / (prec + rec);
        return "P:" + prec + " R:" + rec + " F:" + f + " TP/N:" + tp + "/" + n;
    }

    /**
	 * Evaluate the document classification by the fmeasure metric, optionally
	 * writing the predictions to a file
	 * 
	 * @throws Exception
	 */
    protected String fmeasure(DocumentSet eval) throws Exception {
        int tp = 0, fp = 0, fn = 0;
        PrintWriter predfile = null;
        // the predictions without the CSD go to a file of their own
        if (logprediction)
            predfile = new PrintWriter("pred_" + task + "_itr" + iteration + (do_not_use_csd ? "_nocsd" : ""));
        for (Document doc : eval) {
            Set<String> predicted_labels = csd.predict(doc.getText(), do_not_use_csd);
            // Every known label is scored for every document, so a label neither predicted nor
            // gold adds to no counter but is still written to the prediction file.
            for (String label : csd.getTerms().keySet()) {
                boolean etal = doc.getLabels().contains(label);
                boolean pred = predicted_labels.contains(label);
                if (pred && etal)
                    tp++;
                else if (pred && !etal)
                    fp++;
                else if (!pred && etal)
                    fn++;
                if (logprediction) {
                    predfile.println(doc.getDocID() + " " + label + " " + pred);
                }
            }
        }
        double prec = (double) tp / (tp + fp);
        double rec = (double) tp / (tp + fn);
        double f = 2 * prec * rec / (prec + rec);
        if (predfile != null)
            predfile.close();
        return "P:" + prec + " R:" + rec + " F:" + f;
    }

    /**
	 * Decide whether the word at this position is altered (its content is
	 * shifted) using the rule-based CSD or the model
	 * 
	 * @param sentence
	 *            the sentence containing the word
	 * @param pos
	 *            indicate the position of the actual word in the sentence
	 * @return true iff the word is altered
	 */
    public boolean isAltered(Sentence sentence, int pos) {
        // The flag takes precedence over the rule-based and learned CSD, which gives the no-CSD
        // measurement.
        if (do_not_use_csd)
            return false;
        // A configured rule-based CSD replaces the learned modifier entirely.
        if (rulebasedCSD != null)
            return rulebasedCSD.isAltered(sentence, pos);
        // Before the first classifier is trained there is no modifier, so no word counts as
        // altered in the first iteration's VSM.
        if (csd.getModifier() == null)
            return false;
        return csd.isAltered(sentence, pos);
    }

    /**
	 * This method builds the VSM of the input documents based on word
	 * patterns. This method calls the actual CSD to exclude altered words.
	 * 
	 * @param docset
	 *            Document set to build VSM on
	 * @param train
	 *            if not null, its feature set is used for the new VSM
	 * @return The VSM given by DataHandler build on the documents
	 */
    public DataHandler buildVSM(DocumentSet docset, DataHandler train) {
        System.out.print("Building VSM... ");
        long start = System.currentTimeMillis();
        DataHandler dh = datahandler.createEmptyDataHandler();
        if (train != null) {
            Map<String, Object> param = new HashMap<String, Object>();
            // Passing the training handler makes the new dataset reuse its feature set, so eval
            // vectors line up with the trained model.
            param.put("useFeatureSet", train);
            dh.createNewDataset(param);
        } else
            dh.createNewDataset(null);
        for (Document doc : docset) {
            List<Sentence> sentences = tokenizer.tokenise(doc.getText());
            Map<String, Integer> freq = new HashMap<String, Integer>();
            for (Sentence sent : sentences) {
                List<String> tokens = sent.tokens;
                for (int i = 0; i < tokens.size(); ++i) {
                    // Single-character tokens are never counted, neither alone nor as the last
                    // word of a phrase.
                    if (tokens.get(i).length() > 1) {
                        String phrase = tokens.get(i);
                        // An altered word starts no phrase, but it can still appear as an earlier
                        // word in phrases ending at later positions.
                        if (!isAltered(sent, i)) {
                            MapUtils.addToMap(freq, phrase, 1);
                            // Phrases end at i and reach back up to PHRASELENGTH tokens without
                            // crossing the sentence start; with PHRASELENGTH 3 and tokens "no",
                            // "chest", "pain" at i=2 the counted phrases are "pain", "chest pain"
                            // and "no chest pain".
                            for (int j = 1; j < CSDModel.PHRASELENGTH && i - j >= 0; ++j) {
                                phrase = tokens.get(i - j) + " " + phrase;
                                MapUtils.addToMap(freq, phrase, 1);
                            }
                        }
                    }
                }
            }
            for (Map.Entry<String, Integer> e : freq.entrySet())
                dh.setNumericValue(doc.getDocID(), e.getKey(), e.getValue());
            // Every document starts labelled false; relabel sets the real value per label
            // afterwards.
            dh.setLabel(doc.getDocID(), false);
        }
        System.out.println((System.currentTimeMillis() - start) / 1000 + " sec");
        return dh;
    }

    /**
	 * The label could be the class or the negation of the class, because we do
	 * not want to separate the two cases in methods like relabel: we want
	 * general methods for label-fitting. So the label put on here should be
	 * indicated.
	 * 
	 * @param dh
	 *            a train data handler set up before
	 * @param docset
	 *            docset to relabel
	 * @param label
	 *            documents having this label get true, the others false
	 * @throws Exception
	 */
    public void relabel(DataHandler dh, DocumentSet docset, String label) throws Exception {
        for (Document doc : docset) {
            String docid = doc.getDocID();
            // Documents absent from the handler are skipped, so relabel leaves them out instead of
            // adding new instances.
            if (!dh.getInstanceIds().contains(docid))
                continue;
            dh.setLabel(docid, doc.getLabels().contains(label));
        }
    }

    /**
	 * Initialize an empty term set for each label occurring in the documents.
	 * 
	 * @param docset
	 *            Documents are used as training set
	 */
    public void initClassifiers(DocumentSet docset) {
        Set<String> labels = new HashSet<String>();
        negative_terms = new HashMap<String, Set<String>>();
        overlapping_terms = new HashMap<String, Set<String>>();
        for (Document doc : docset)
            labels.addAll(doc.getLabels());
        for (String label : labels) {
            csd.getTerms().put(label, new HashSet<String>());
        }
    }

    public Map<String, Set<String>> predictAllVSM(DataHandler vsm, String label) throws Exception {
        Map<String, Set<String>> result = new HashMap<String, Set<String>>();
        Set<String> fn = vsm.getFeatureNames();
        for (String id : vsm.getInstanceIds()) {
            // Every instance gets an entry, possibly empty, so callers can look up any id.
            if (!result.containsKey(id))
                result.put(id, new HashSet<String>());
            boolean pred = false;
            // A document is predicted to have the label when any of the label's terms occurs in
            // it; a feature missing from the VSM is checked first so the binary lookup is never
            // asked for an unknown name.
            for (String feature : csd.getTerms().get(label)) {
                if (fn.contains(feature) && vsm.getBinaryValue(id, feature)) {
                    pred = true;
                    break;
                }
            }
            if (pred)
                result.get(id).add(label);
        }
        return result;
    }

    protected String isTerm(List<String> tokens, int pos) {
        String label = csd.isTerm(tokens, pos);
        if (label == null)
            return null;
        // a term is dropped if an overlapping term of the same label starts within the next two tokens
        if (overlapping_terms != null)
            for (int i = 0; i <= 2 && pos + i < tokens.size(); ++i)
                if (label.equals(CSDModel.matchTerm(tokens, pos + i, overlapping_terms)))
                    return null;
        return label;
    }

    /**
	 * This builds a DataHandler which can be used by the CSD model as a train
	 * dataset: each term occurrence is an instance, labelled true iff the
	 * document does not have the label of the term
	 * 
	 * @param docset
	 *            reference dataset about labels
	 * @return a labeled dataset of the term occurrences after feature selection
	 * @throws Exception
	 */
    protected DataHandler buildOccurances(DocumentSet docset) throws Exception {
        DataHandler dh = datahandler.createEmptyDataHandler();
        dh.createNewDataset(null);
        for (Document doc : docset) {
            List<Sentence> sentences = tokenizer.tokenise(doc.getText());
            Map<String, Integer> freq = new HashMap<String, Integer>();
            int n = 0;
            for (Sentence sent : sentences) {
                List<String> tokens = sent.tokens;
                for (int i = 0; i < tokens.size(); ++i) {
                    String label = null;
                    if ((label = isTerm(tokens, i)) != null) {
                        // A label's occurrences are only extracted while freq has no entry or
                        // holds 1, and freq is never written here, so every term occurrence
                        // becomes an instance.
                        if (!freq.containsKey(label) || freq.get(label) == 1) {
                            // Instance ids are the document id, "_" and a running counter per
                            // document, so "d1_12" and "d11_2" stay distinct across documents.
                            String id = doc.getDocID() + "_" + (++n);
                            csd.featureExtract(dh, id, sent, i);
                            // The occurrence is labelled true when the document lacks the term's
                            // label, so the classifier learns which occurrences are altered.
                            dh.setLabel(id, !doc.getLabels().contains(label));
                        }
                    }
                }
            }
        }
        // Only features seen in more than 2 altered occurrences survive into the CSD training set.
        return featuresel(dh);
    }

    /**
	 * This is the complete process
	 * 
	 * @throws Exception
	 */
    public void fullprocess() throws Exception {
        iteration = 0;
        initClassifiers(train);
        // Each iteration rebuilds the VSM with the classifier of the previous one, so altered
        // words found so far are excluded before the terms are selected again.
        while (!termination()) {
            System.out.println(++iteration + ". iteration");
            traindata = buildVSM(train, null);
            System.out.println("#allFeature: " + traindata.getFeatureCount());
            for (String label : csd.getTerms().keySet()) {
                System.out.println("label: " + label);
                // Relabelling overwrites the shared traindata in place, so the labels always
                // reflect the label currently being processed.
                relabel(traindata, train, label);
                DataHandler fstraindata = featuresel(traindata);
                System.out.println("#FSfeature: " + fstraindata.getFeatureCount());
                // The terms of each label are replaced, not merged, every iteration.
                csd.getTerms().put(label, indicatorselector.getIndicators(fstraindata));
                System.out.println(csd.getTerms().get(label));
            }
            csd.trainClassifier(buildOccurances(train));
            evaluate(eval);
        }
        // The model is serialized only after all iterations finish; an exception earlier leaves no
        // model file.
        csd.serialize(outputModelName);
    }

    /**
	 * Main method
	 * 
	 * @param args
	 *            command:"train|doccleaner|baseline_bow|baseline_csd" , path to prop
	 *            file
	 */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: ContentShiftDetector train|doccleaner|baseline_bow|baseline_csd paramfile");
            System.exit(1);
        }
        Properties prop = new Properties();
        // A missing or unreadable parameter file prints a trace and ends the process with exit
        // code 1.
        try (FileReader paramfile = new FileReader(args[1])) {
            prop.load(paramfile);
        } catch (IOException e1) {
            e1.printStackTrace();
            System.exit(1);
        }
        ContentShiftDetector ltc = new ContentShiftDetector(prop);
        try {
            if (args[0].equals("train"))
                ltc.fullprocess();
            else if (args[0].equals("baseline_bow"))
                ltc.BoWbaseline();
            else if (args[0].equals("baseline_csd"))
                ltc.justCSDLearning();
            else if (args[0].equals("doccleaner")) {
                // doccleaner first trains the CSD, so the baseline's VSM is built without the
                // words it marks as altered.
                ltc.fullprocess();
                ltc.BoWbaseline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, Set<String>> getTerms() {
        return csd.getTerms();
    }

    public IndicatorSelector getIndicatorselector() {
        return indicatorselector;
    }

    public void setIndicatorselector(IndicatorSelector indicatorselector) {
        this.indicatorselector = indicatorselector;
    }

    public DocumentSet getTrain() {
        return train;
    }

    public DocumentSet getEval() {
        return eval;
    }

    public void setEval(DocumentSet eval) {
        this.eval = eval;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    /**
	 * Reads hand-made terms from files instead of learning them and builds the
	 * occurrences necessary for training the CSD classifier
	 * 
	 * @throws Exception
	 */
    protected void justCSDLearning() throws Exception {
        if (task.equals("obes"))
            readTermsFromDir("corpus/obes_terms");
        else if (task.equals("genia"))
            readTermsFromDir("corpus/genia_terms");
        else if (task.equals("cmc"))
            readTermsFromFile("corpus/cmc_terms");
        else if (task.equals("wiki"))
            readTermsFromFile("corpus/wiki_terms");
        csd.trainClassifier(buildOccurances(train));
        evaluate(eval);
    }

    private void readTermsFromFile(String fn) {
        negative_terms = new HashMap<String, Set<String>>();
        overlapping_terms = new HashMap<String, Set<String>>();
        try (BufferedReader file = new BufferedReader(new FileReader(fn))) {
            String line;
            String label = "";
            while ((line = file.readLine()) != null) {
                // Lines shorter than 2 characters, including empty ones, are ignored.
                if (line.length() < 2)
                    continue;
                if (line.startsWith("-CLASS-")) {
                    // A "-CLASS-" line starts a new label; term lines before the first such line
                    // go to the label "".
                    label = line.split("\t")[1];
                    csd.getTerms().put(label, new HashSet<String>());
                    negative_terms.put(label, new HashSet<String>());
                    overlapping_terms.put(label, new HashSet<String>());
                } else {
                    if (!line.contains("#"))
                        csd.getTerms().get(label).add(line.trim());
                    else {
                        // Lines with "#" are overlapping terms, stored by the text after the first
                        // "#"; those beginning with "N" are also negative terms. Such lines are
                        // not added as terms themselves.
                        overlapping_terms.get(label).add(line.trim().split("#")[1]);
                        if (line.startsWith("N"))
                            negative_terms.get(label).add(line.trim().split("#")[1]);
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("Problem with file: " + fn);
        }
    }

    private void readTermsFromDir(String dir) {
        negative_terms = new HashMap<String, Set<String>>();
        overlapping_terms = new HashMap<String, Set<String>>();
        File[] listOfFiles = new File(dir).listFiles();
        for (File f : listOfFiles) {
            try (BufferedReader file = new BufferedReader(new FileReader(f.getAbsoluteFile()))) {
                String line;
                Set<String> pset = new HashSet<String>();
                Set<String> nset = new HashSet<String>();
                Set<String> oset = new HashSet<String>();
                while ((line = file.readLine()) != null) {
                    if (line.length() < 2)
                        continue;
                    if (!line.contains("#"))
                        pset.add(line.trim());
                    else {
                        oset.add(line.trim().split("#")[1]);
                        if (line.startsWith("N"))
                            nset.add(line.trim().split("#")[1]);
                    }
                }
                // The file name becomes the label, so each file in the directory holds the terms
                // of one label.
                csd.getTerms().put(f.getName(), pset);
                negative_terms.put(f.getName(), nset);
                overlapping_terms.put(f.getName(), oset);
            } catch (IOException e) {
                System.err.println("Problem with file: " + f.getAbsoluteFile());
            }
        }
    }

    /**
	 * Simple bag-of-words baseline: trains a classifier for each label on the
	 * VSM of the training set and evaluates it on the eval set.
	 */
    protected void BoWbaseline() throws Exception {
        DataHandler tdata = buildVSM(train, null);
        Set<String> labels = new TreeSet<String>();
        for (Document doc : train)
            labels.addAll(doc.getLabels());
        int tp = 0, fp = 0, fn = 0;
        PrintWriter predfile;
        predfile = new PrintWriter("baseline.pred");
        for (String label : labels) {
            System.out.println("baseline for " + label);
            relabel(tdata, train, label);
            DataHandler fs = null;
            if (baseline_featuresel) {
                // Information-gain selection keeps the 500 best features of the whole training set
                // for this label, or all of them where there are fewer (MALLET ranks no more).
                List<Integer> ff = FeatureConstraintUtil.selectFeaturesByInfoGain(((MalletDataHandler) tdata).data,
                        Math.min(500, tdata.getFeatureCount()));
                Set<String> set = new HashSet<String>();
                for (Integer e : ff)
                    set.add(((MalletDataHandler) tdata).data.getAlphabet().lookupObject(e).toString());
                fs = tdata.createSubset(tdata.getInstanceIds(), set);
                System.out.println(fs.getFeatureCount() + "|" + set.size());
            } else {
                fs = featuresel(tdata);
            }
            DataHandler edata = buildVSM(eval, fs);
            relabel(edata, eval, label);
            int t = 0;
            for (String id : fs.getInstanceIds()) {
                if ((Boolean) fs.getLabel(id))
                    t++;
            }
            log.println(label + " " + t);
            log.flush();
            System.out.println(label + " " + fs.getInstanceCount() + " " + t + " " + fs.getFeatureCount());
            // Labels with at most 3 positive training documents, or no features left, get no
            // classifier; their eval positives all count as false negatives.
            if (t > 3 && fs.getFeatureCount() >= 1) {
                fs.initClassifier(null);
                Model m = fs.trainClassifier();
                ClassificationResult res = edata.classifyDataset(m);
                for (String id : res.getInstanceIds()) {
                    boolean pred = (Boolean) res.getPredictedLabel(id);
                    boolean etal = (Boolean) res.getLabel(id);
                    if (pred && etal)
                        ++tp;
                    else if (pred && !etal)
                        ++fp;
                    else if (!pred && etal) {
                        ++fn;
                    }
                    predfile.println(id + " " + label + " " + pred);
                }
                // tp, fp and fn are totals over all labels processed so far, so this per-label
                // line shows cumulative counts.
                log.println(tp + " " + fp + " " + fn);
                double prec = (double) tp / (tp + fp);
                double rec = (double) tp / (tp + fn);
                double f = 2 * prec * rec / (prec + rec);
                m.printModel(log);
                log.println("Baseline" + "\t" + "P:" + prec + " R:" + rec + " F:" + f);
                log.flush();
            } else {
                for (String id : edata.getInstanceIds()) {
                    if ((Boolean) edata.getLabel(id))
                        ++fn;
                    predfile.println(id + " " + label + " false");
                }
            }
        }
        double prec = (double) tp / (tp + fp);
        double rec = (double) tp / (tp + fn);
        double f = 2 * prec * rec / (prec + rec);
        log.println("BaselineTOTAL" + "\t" + "P:" + prec + " R:" + rec + " F:" + f);
        log.flush();
        predfile.close();
    }

    /** Keep only the features that occur in more than 2 positive instances. */
    public DataHandler featuresel(DataHandler vsm) throws Exception {
        MalletDataHandler d = (MalletDataHandler) vsm;
        Map<String, Integer> pfreq = new HashMap<String, Integer>(vsm.getFeatureCount());
        for (int i = 0; i < d.data.size(); i++) {
            Instance inst = d.data.get(i);
            // Only instances labelled true are counted, so features are kept by how often they
            // occur in positive instances.
            if ((Boolean) ((Label) inst.getTarget()).getEntry()) {
                AugmentableFeatureVector fv = (AugmentableFeatureVector) inst.getData();
                for (int j = 0; j < fv.numLocations(); j++)
                    MapUtils.addToMap(pfreq, (String) fv.getAlphabet().lookupObject(fv.indexAtLocation(j)), 1);
            }
        }
        Set<String> set = new HashSet<String>();
        for (Map.Entry<String, Integer> e : pfreq.entrySet()) {
            // A feature must occur in at least 3 positive instances to be kept.
            if (e.getValue() > 2)
                set.add(e.getKey());
        }
        // All instances are kept; only the feature set is reduced.
        return vsm.createSubset(vsm.getInstanceIds(), set);
    }

}
