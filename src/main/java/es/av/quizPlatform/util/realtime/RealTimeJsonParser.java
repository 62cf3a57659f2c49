/*
 * Converts quiz questions and player score stats to and from UTF-8 JSON byte messages for a
 * real-time game. Each message is a JSON object whose "mt" entry names a
 * GameRealTime.RealTimeMessage. An INIT message carries questions under "tcq", and SCORE or END
 * messages carry stats under "scores". Each question, option and stat inside those arrays is
 * stored as a JSON string, so reading parses twice: once for the outer object and once per
 * element. Rebuilt questions take only id, level, image name and options from the message; header,
 * question text, prefix and option count are copied from the question with the same id in the
 * QuestionsCtrl singleton, so that controller must already hold those questions when a message is
 * read.
 */
package es.av.quizPlatform.util.realtime;

import android.util.Log;

import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.OptionList;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.GameRealTime;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This class is not reverse! UnPersist() does not return the contrary of getJSON.
 *  Depending of the object to be rebuilt from json is where we'll map again from json to real object.
 */
public class RealTimeJsonParser {

    /**
     * Key of the message-type entry, written by both persist methods and checked first by
     * unPersist; its value must read back as a string that RealTimeMessage.valueOf accepts.
     */
    private final String JSON_TAG_MESSAGETYPE = "mt";

    /**
     * Key of the question array, present only in INIT messages.
     */
    private final String JSON_TAG_COMMON_QUESTIONS = "tcq";
    /**
     * Key of the stats array, used by both SCORE and END messages.
     */
    private final String JSON_TAG_SCORES = "scores";


    // question
    private final String JSON_QUESTION_ID = "id";
    /**
     * "class" holds the fully qualified class name used to rebuild the question by reflection;
     * "imageName" is written only for the two progressive question types and "options" only for
     * option-based ones.
     */
    private final String JSON_QUESTION_LEVEL = "level";
    private final String JSON_QUESTION_CLASS = "class";
    private final String JSON_QUESTION_IMAGENAME = "imageName";
    private final String JSON_QUESTION_OPTIONS = "options";


    // option
    private final String JSON_OPTION_ID = "id";
    /**
     * Option keys; "id" repeats the question id key without clashing, because each option is
     * encoded as its own separate JSON string.
     */
    private final String JSON_OPTION_TEXT = "text";
    private final String JSON_OPTION_CORRECT = "correct";


    // stat
    private final String JSON_STAT_SUCCESS = "success";
    /**
     * Stat keys, holding the counts from getSuccess and getFails.
     */
    private final String JSON_STAT_FAIL = "fail";



    /**
     * Serializes the questions into an INIT message encoded as UTF-8.
     */
    public byte[] persist(Question[] arrayQuestions){

        // If a put throws, the error is only logged and the partial object built so far is still
        // encoded and returned, so this method never returns null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_TAG_MESSAGETYPE, GameRealTime.RealTimeMessage.INIT);
            JSONArray arrayQuestionsJson = new JSONArray();
            // Each question is added as a JSON string, not a nested object; unPersist relies on
            // this by casting every array element to String before parsing it again.
            for(Question auxQuestion:arrayQuestions){
                String jsonQuestion = getJson(auxQuestion);
                arrayQuestionsJson.put(jsonQuestion);
            }
            jsonObject.put(JSON_TAG_COMMON_QUESTIONS, arrayQuestionsJson);

        } catch (JSONException e){
            Log.i(Configuration.TAG,"ERROR persisting.........");
            e.printStackTrace();
        }


        String msg = jsonObject.toString();
        Log.i(Configuration.TAG,"==== PERSISTING\n" + msg);

        // UTF-8 is fixed on both sides; unPersist decodes with the same charset.
        return (msg.getBytes(Charset.forName("UTF-8")));
    }


    /**
     * Encodes one option as a JSON string with its id, text and correct flag; unPersistOption
     * reads these three keys back, casting them to Integer, String and Boolean.
     */
    private String getJson(Option option) throws JSONException {
        JSONObject objectJson = new JSONObject();

        objectJson.put(JSON_OPTION_ID, option.getId());
        objectJson.put(JSON_OPTION_TEXT, option.getText());
        objectJson.put(JSON_OPTION_CORRECT, option.isCorrect());

        return (objectJson.toString());
    }


    /**
     * Encodes id, level, runtime class name, and either the option list or the image name
     * depending on the question type. Header, question text and prefix are left out because
     * unPersistQuestion copies them from QuestionsCtrl on the receiving side.
     */
    private String getJson(Question question) throws JSONException {
        JSONObject questionJson = new JSONObject();

        questionJson.put(JSON_QUESTION_ID, question.getId());
        questionJson.put(JSON_QUESTION_LEVEL, question.getLevel());
        // getName gives the fully qualified name, which Class.forName in unPersistQuestion needs
        // to load the class.
        questionJson.put(JSON_QUESTION_CLASS, question.getClass().getName());

        // instanceof also matches subclasses, so any subtype of AleatoryImageInFolderQuestion gets
        // its options written here.
        if(question instanceof AleatoryImageInFolderQuestion){
            AleatoryImageInFolderQuestion auxAiif = (AleatoryImageInFolderQuestion)question;
            JSONArray options = new JSONArray();
            for(Option option:auxAiif.getOptionList()){
                options.put(getJson(option));
            }
            questionJson.put(JSON_QUESTION_OPTIONS, options);
        }

        // Progressive types send their image name; unPersistQuestion sets it back only for these
        // same two types.
        if(question instanceof ProgressiveImageWriteSolutionQuestion){
            ProgressiveImageWriteSolutionQuestion aux = (ProgressiveImageWriteSolutionQuestion)question;
            questionJson.put(JSON_QUESTION_IMAGENAME, aux.getImage());
        }

        if(question instanceof ProgressiveImageHangmanQuestion){
            ProgressiveImageHangmanQuestion aux = (ProgressiveImageHangmanQuestion)question;
            questionJson.put(JSON_QUESTION_IMAGENAME, aux.getImage());
        }


        return (questionJson.toString());
    }


    /**
     * Returns an object array with:
     * 		- 0-->RealTimeMessage msg;
     * 		- 1-->Array of questions or null or array of stats.
     *
     * ATTENTION.- The array of questions we get here, they are NOT questions with header
     * or text in question. We have to complete those from QuestionsCtrl!!!
     */
    public Object[] unPersist(byte[] arrayJson){

        // A null payload gives null, the same result as every other failure in this method, so
        // callers must check for null before reading the array.
        if(arrayJson==null){
            Log.i(Configuration.TAG,"Empty array---possible bug.");
            return null;
        }

        String arrayStr;
        try {
            // Decodes with the charset persist encodes with; UTF-8 is a charset every Java runtime
            // must support, but the API still forces the catch.
            arrayStr = new String(arrayJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.i(Configuration.TAG,"ERROR EUnsupportedEncodingException ---possible bug "+e.getMessage());
            return null;
        }


        try {
            JSONObject jsonObject = new JSONObject(arrayStr);

            // Without a type there is no way to tell which array to read, so the message is
            // dropped.
            if(jsonObject.has(JSON_TAG_MESSAGETYPE)==false){
                Log.i(Configuration.TAG,"ERROR Unknown message........... ---possible bug ");
                return null;
            }

            // valueOf throws IllegalArgumentException for an unknown name, and the cast throws if
            // the value is not a string; both reach the final catch and give null.
            GameRealTime.RealTimeMessage msg = GameRealTime.RealTimeMessage.valueOf(
                    (String) jsonObject.get(JSON_TAG_MESSAGETYPE));

            if (GameRealTime.RealTimeMessage.INIT.equals(msg)) {
                // Stays null when "tcq" is absent, so an INIT with no question array yields {INIT,
                // null} rather than an empty array.
                Question[] resultArrayQuestions = null;

                if (jsonObject.has(JSON_TAG_COMMON_QUESTIONS)) {
                    JSONArray arrayQuestionsJson = jsonObject.getJSONArray(JSON_TAG_COMMON_QUESTIONS);
                    resultArrayQuestions = new Question[arrayQuestionsJson.length()];
                    for (int i = 0; i < arrayQuestionsJson.length(); i++) {
                        // unPersistQuestion can return null for a missing class or id, so single
                        // slots may be null; a malformed element string instead throws and makes
                        // the whole result null.
                        Question auxQuestion = unPersistQuestion((String) arrayQuestionsJson.get(i));
                        resultArrayQuestions[i] = auxQuestion;
                    }
                }

                // Index 0 holds the message type and index 1 the decoded array.
                Object[] result = new Object[2];
                result[0] = GameRealTime.RealTimeMessage.INIT;
                result[1] = resultArrayQuestions;
                return (result);
            }
            else if(GameRealTime.RealTimeMessage.SCORE.equals(msg)){

                // SCORE and END decode the same way and differ only in the type placed at index 0.
                StatsPlayerRealTime[] resultArrayStats = null;

                if (jsonObject.has(JSON_TAG_SCORES)) {
                    JSONArray arrayStatsJson = jsonObject.getJSONArray(JSON_TAG_SCORES);
                    resultArrayStats = new StatsPlayerRealTime[arrayStatsJson.length()];
                    for (int i = 0; i < arrayStatsJson.length(); i++) {
                        StatsPlayerRealTime auxStats = unPersistStat((String) arrayStatsJson.get(i));
                        resultArrayStats[i] = auxStats;
                    }
                }

                Object[] result = new Object[2];
                result[0] = GameRealTime.RealTimeMessage.SCORE;
                result[1] = resultArrayStats;
                return (result);
            }
           else if(GameRealTime.RealTimeMessage.END.equals(msg)){

                // Same decoding as SCORE; callers tell the two apart only by result[0].
                StatsPlayerRealTime[] resultArrayStats = null;

                if (jsonObject.has(JSON_TAG_SCORES)) {
                    JSONArray arrayStatsJson = jsonObject.getJSONArray(JSON_TAG_SCORES);
                    resultArrayStats = new StatsPlayerRealTime[arrayStatsJson.length()];
                    for (int i = 0; i < arrayStatsJson.length(); i++) {
                        StatsPlayerRealTime auxStats = unPersistStat((String) arrayStatsJson.get(i));
                        resultArrayStats[i] = auxStats;
                    }
                }

                Object[] result = new Object[2];
                result[0] = GameRealTime.RealTimeMessage.END;
                result[1] = resultArrayStats;
                return (result);
            }
            else {
                // Any other message type is not decoded and is reported as null, like a malformed
                // message.
                return null;
            }

        } catch(Exception e){
            // JSON, cast and valueOf errors all land here, so one bad element discards the whole
            // message.
            Log.i(Configuration.TAG,"ERROR Empty array---possible bug "+e.getMessage());
            return null;
        }
    }


    /**
     * Received string is '{...}
     * Returns null if the class or the ID is missing. If something fails while
     * building the question, whatever was built so far is returned.
     *
     * Header, text, prefix and number of options are completed from the question
     * with the same ID in QuestionsCtrl, when it exists there.
     *
     *  ATTENTION.- The array of questions we get here, they are NOT questions with header
     *  or text in question. We have to complete those from QuestionsCtrl!!!
     */
    @SuppressWarnings("unchecked")
    private Question unPersistQuestion(String questionJson) throws JSONException{
        // Parsing happens outside the try, so an unparseable string throws JSONException up to
        // unPersist, which then drops the whole message; later failures are caught below.
        JSONObject jsonObject = new JSONObject(questionJson);

        Question result = null;
        // Text of the correct option, later used as the image for option-based types; stays null
        // when no option is marked correct, and when several are, the last wins, so options
        // A(false), B(true), C(true) leave "C".
        String answer = null;
        try {
            if (jsonObject.has(JSON_QUESTION_CLASS)) {
                String className = (String) jsonObject.get(JSON_QUESTION_CLASS);
                // initialize=false loads the class without running its static initializers, and
                // the check below rejects any name that is not a Question before a constructor is
                // looked up.
                Class<?> cls = Class.forName(className, false, RealTimeJsonParser.class.getClassLoader());
                if (!Question.class.isAssignableFrom(cls)) {
                    Log.i(Configuration.TAG,"Unable to unpersist question, not a question class "+className);
                    return (null);
                }
                // The class must have a public constructor taking an int; otherwise getConstructor
                // throws, the catch logs it, and null is returned because result is still unset.
                Constructor<?> ctor = cls.getConstructor(int.class);

                // The id is both the constructor argument and the key for finding the in-memory
                // question below.
                if (jsonObject.has(JSON_QUESTION_ID) == false) {
                    return (null);  // we don't like questions without IDs
                }

                // Reflection unboxes the Integer read from JSON into the int parameter; a
                // non-integer id makes the call throw and the method return null.
                result = (Question) ctor.newInstance(jsonObject.get(JSON_QUESTION_ID));

                if (jsonObject.has(JSON_QUESTION_LEVEL)) {
                    // The cast needs an Integer; any other value type throws, and the catch then
                    // returns the question with only its id set.
                    result.setLevel((Integer) jsonObject.get(JSON_QUESTION_LEVEL));
                }


                if(jsonObject.has(JSON_QUESTION_IMAGENAME)){
                    if(result instanceof ProgressiveImageWriteSolutionQuestion) {
                        ((ProgressiveImageWriteSolutionQuestion)result).setImage((String) jsonObject.get(JSON_QUESTION_IMAGENAME));
                    }
                    if(result instanceof ProgressiveImageHangmanQuestion) {
                        ((ProgressiveImageHangmanQuestion)result).setImage((String) jsonObject.get(JSON_QUESTION_IMAGENAME));
                    }

                }


                // Options must be read before the completion step, because the correct option's
                // text collected here becomes the image through setImg below.
                if (jsonObject.has(JSON_QUESTION_OPTIONS)) {
                    JSONArray arrayOptionsJson = jsonObject.getJSONArray(JSON_QUESTION_OPTIONS);
                    if (result instanceof AleatoryImageInFolderImageQuestion) {
                        AleatoryImageInFolderImageQuestion auxAkk = (AleatoryImageInFolderImageQuestion) result;
                        OptionList optionList = new OptionList();
                        for (int i = 0; i < arrayOptionsJson.length(); i++) {
                            // unPersistOption returns an Option even when some fields failed to
                            // decode, so a partly read option keeps its defaults and is still
                            // added in array order.
                            Option auxOp = unPersistOption((String) arrayOptionsJson.get(i));
                            if(auxOp.isCorrect()){
                                answer= auxOp.getText();
                            }
                            optionList.add(auxOp);
                        }
                        auxAkk.setOptionList(optionList);
                    } else {
                        if (result instanceof AleatoryImageInFolderQuestion) {
                            AleatoryImageInFolderQuestion auxAk = (AleatoryImageInFolderQuestion) result;
                            OptionList optionList = new OptionList();
                            for (int i = 0; i < arrayOptionsJson.length(); i++) {
                                Option auxOp = unPersistOption((String) arrayOptionsJson.get(i));
                                if(auxOp.isCorrect()){
                                    answer = auxOp.getText();
                                }
                                optionList.add(auxOp);
                            }
                            auxAk.setOptionList(optionList);
                        }
                    }
                }


                // We need to complete the question or a default header and description/question will be shown.
                if(result instanceof AleatoryImageInFolderImageQuestion){
                    AleatoryImageInFolderImageQuestion auxAk = (AleatoryImageInFolderImageQuestion)result;
                    // The cast throws if QuestionsCtrl holds a question of another type under this
                    // id; the catch then returns the question without header or text.
                    AleatoryImageInFolderImageQuestion inMemoryQuestion = (AleatoryImageInFolderImageQuestion)
                            QuestionsCtrl.getInstance().getQuestionById(result.getId());
                    if(inMemoryQuestion!=null){
                        auxAk.setHeader(inMemoryQuestion.getHeader());
                        auxAk.setQuestion(inMemoryQuestion.getQuestion());
                        auxAk.setPrefix(inMemoryQuestion.getPrefix());
                        auxAk.setNumberOptions(inMemoryQuestion.getNumberOptions());
                        // Only the image comes from the received message: the text of its correct
                        // option, which is null when none was marked correct.
                        auxAk.setImg(answer);
                    }
                    else{
                        // A missing local question leaves the defaults in place instead of
                        // failing, so the returned question is usable but incomplete.
                        Log.i(Configuration.TAG,"POTENTIAL ERROR. AleatoryImageInFolderImageQuestion Not found "+auxAk.getId());
                    }
                }
                else{
                    if(result instanceof AleatoryImageInFolderQuestion){
                        AleatoryImageInFolderQuestion auxAk = (AleatoryImageInFolderQuestion)result;
                        AleatoryImageInFolderQuestion inMemoryQuestion = (AleatoryImageInFolderQuestion)
                                QuestionsCtrl.getInstance().getQuestionById(result.getId());
                        if(inMemoryQuestion!=null){
                            auxAk.setHeader(inMemoryQuestion.getHeader());
                            auxAk.setQuestion(inMemoryQuestion.getQuestion());
                            auxAk.setPrefix(inMemoryQuestion.getPrefix());
                            auxAk.setNumberOptions(inMemoryQuestion.getNumberOptions());
                            auxAk.setImg(answer);
                        }
                        else{
                            Log.i(Configuration.TAG,"POTENTIAL ERROR. AleatoryImageInFolderQuestion Not found "+auxAk.getId());
                        }
                    }
                    else {
                        // Progressive types copy only header, question and prefix; their image was
                        // already set from imageName and they have no option count.
                        if(result instanceof ProgressiveImageWriteSolutionQuestion){
                            ProgressiveImageWriteSolutionQuestion aux = (ProgressiveImageWriteSolutionQuestion)result;
                            ProgressiveImageWriteSolutionQuestion inMemoryQuestion = (ProgressiveImageWriteSolutionQuestion)
                                    QuestionsCtrl.getInstance().getQuestionById(result.getId());
                            if(inMemoryQuestion!=null){
                                aux.setHeader(inMemoryQuestion.getHeader());
                                aux.setQuestion(inMemoryQuestion.getQuestion());
                                aux.setPrefix(inMemoryQuestion.getPrefix());
                            }
                            else{
                                Log.i(Configuration.TAG,"POTENTIAL ERROR. ProgressiveImageWriteSolutionQuestion Not found "+aux.getId());
                            }
                        }
                        else {
                            if(result instanceof ProgressiveImageHangmanQuestion){
                                ProgressiveImageHangmanQuestion aux = (ProgressiveImageHangmanQuestion)result;
                                ProgressiveImageHangmanQuestion inMemoryQuestion = (ProgressiveImageHangmanQuestion)
                                        QuestionsCtrl.getInstance().getQuestionById(result.getId());
                                if(inMemoryQuestion!=null){
                                    aux.setHeader(inMemoryQuestion.getHeader());
                                    aux.setQuestion(inMemoryQuestion.getQuestion());
                                    aux.setPrefix(inMemoryQuestion.getPrefix());
                                }
                                else{
                                    Log.i(Configuration.TAG,"POTENTIAL ERROR. ProgressiveImageHangmanQuestion Not found "+aux.getId());
                                }
                            }
                        }
                    }
                }
            }

        } catch(Exception e){
            // Swallowed so a partly built question is still returned; result stays null if the
            // failure came before the constructor ran.
            Log.i(Configuration.TAG,"Unable to unpersist question "+e.getMessage());
        }

        return (result);
    }


    /**
     * Parsing is outside the try, so a malformed string throws to the caller; field errors inside
     * are logged and the Option is returned with whatever was set before the failure.
     */
    private Option unPersistOption(String optionJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(optionJson);

        Option op = null;
        try {
            op = new Option();
            if(jsonObject.has(JSON_OPTION_ID)){
                op.setId((Integer)jsonObject.get(JSON_OPTION_ID));
            }
            if(jsonObject.has(JSON_OPTION_TEXT)){
                op.setText((String) jsonObject.get(JSON_OPTION_TEXT));
            }
            if(jsonObject.has(JSON_OPTION_CORRECT)){
                op.setCorrect((Boolean)jsonObject.get(JSON_OPTION_CORRECT));
            }

        } catch (Exception e) {
            Log.i(Configuration.TAG,"Unable to unpersist option "+e.getMessage());
        }

        return (op);
    }




    // For sending stats with the given message type.
    public byte[] persist(StatsPlayerRealTime[] arrayStats, GameRealTime.RealTimeMessage type){

        // The message type is a parameter, so one encoding serves both SCORE and END; any other
        // type is still written, but unPersist returns null when reading it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_TAG_MESSAGETYPE, type);
            JSONArray statsJsonArray = new JSONArray();
            for(StatsPlayerRealTime auxStats:arrayStats){
                String jsonStats = getJsonStat(auxStats);
                // Stats are stored as JSON strings in the array, matching what unPersistStat
                // parses.
                statsJsonArray.put(jsonStats);
            }
            jsonObject.put(JSON_TAG_SCORES, statsJsonArray);

        } catch (JSONException e){
            Log.i(Configuration.TAG,"ERROR persisting.........");
            e.printStackTrace();
        }


        String msg = jsonObject.toString();
        Log.i(Configuration.TAG,"\t ==== PERSISTING MSG TO SEND\n" + msg);

        return (msg.getBytes(Charset.forName("UTF-8")));
    }


    /**
     * A player with 3 successes and 1 fail yields a JSON object with success 3 and fail 1.
     */
    private String getJsonStat(StatsPlayerRealTime stats) throws JSONException {
        JSONObject objectJson = new JSONObject();

        objectJson.put(JSON_STAT_SUCCESS, stats.getSuccess());
        objectJson.put(JSON_STAT_FAIL, stats.getFails());

        return (objectJson.toString());
    }

    /**
     * Missing keys leave the StatsPlayerRealTime defaults; a non-Integer count makes the cast
     * throw, which is logged, and the object is returned with the fields set before it.
     */
    private StatsPlayerRealTime unPersistStat(String statJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(statJson);

        StatsPlayerRealTime result = null;
        try {
            result = new StatsPlayerRealTime();
            if(jsonObject.has(JSON_STAT_SUCCESS)){
                result.setSuccess((Integer)jsonObject.get(JSON_STAT_SUCCESS));
            }
            if(jsonObject.has(JSON_STAT_FAIL)){
                result.setFails((Integer)jsonObject.get(JSON_STAT_FAIL));
            }

        } catch (Exception e) {
            Log.i(Configuration.TAG,"Unable to unpersist STAT "+e.getMessage());
        }

        return (result);
    }
}
