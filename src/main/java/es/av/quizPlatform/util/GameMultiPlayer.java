package es.av.quizPlatform.util;

import android.util.Log;

import es.av.quizPlatform.base.AleatoryImageInFolderImageQuestion;
import es.av.quizPlatform.base.AleatoryImageInFolderQuestion;
import es.av.quizPlatform.base.Level;
import es.av.quizPlatform.base.Option;
import es.av.quizPlatform.base.OptionList;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.base.Statistic;
import es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl;
import es.av.quizPlatform.ctrl.LevelsCtrl;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.exception.QuizPlatformException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for multiplayer mode
 */
public class GameMultiPlayer extends Game {

	/**
	 * QUESTIONS for each player
	 */
	private final int QUESTIONS_MULTIPLAYER=10;
	
	/** Array of preloaded random questions to player1 */
	private Question[] chosenQuestionsPlayer1;

	/** Array of preloaded random questions to player2 */
	private Question[] chosenQuestionsPlayer2;
	
	/** Array of preloaded common random questions */
	private Question[] commonQuestions;
	
	/** Json tag for questions for both players */
	private final String JSON_TAG_COMMON_QUESTIONS="tcq";
	/** Json tag for questions for player1 */
	private final String JSON_TAG_QUESTIONS_PLAYER1="tp1";
	/** Json tag for questions for player2 */
	private final String JSON_TAG_QUESTIONS_PLAYER2="tp2";
	
	private final String JSON_QUESTION_ID="id";
	private final String JSON_QUESTION_LEVEL="level";
	private final String JSON_QUESTION_CLASS="class";
	private final String JSON_QUESTION_OPTIONS="options";
	private final String JSON_OPTION_ID="id";
	private final String JSON_OPTION_TEXT="text";
	private final String JSON_OPTION_CORRECT="correct";
	
	public GameMultiPlayer(){
	}
	
	/* (non-Javadoc)
	 * @see Game#newQuestion()
	 */
	@Override
	public Question newQuestion() {
		return null;
	}

	/* (non-Javadoc)
	 * @see Game#getCurrentQuestion()
	 */
	@Override
	public Question getCurrentQuestion() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see Game#getCurrentQuestionOrder()
	 */
	@Override
	public int getCurrentQuestionOrder() {
		return -1;
	}

	/* (non-Javadoc)
	 * @see Game#getLevel()
	 */
	@Override
	public Level getLevel() {
		return null;
	}

	/* (non-Javadoc)
	 * @see Game#successInLevel()
	 */
	@Override
	public boolean successInLevel() {
		return false;
	}

	/* (non-Javadoc)
	 * @see Game#failInLevel()
	 */
	@Override
	public boolean failInLevel() {
		return false;
	}

	/* (non-Javadoc)
	 * @see Game#nextLevel(long)
	 */
	@Override
	public void nextLevel(long bonus) {
	}

	/* (non-Javadoc)
	 * @see Game#newGame()
	 */
	@Override
	public void newGame() throws QuizPlatformException {
		Log.i(Configuration.TAG, "New multiPlayer game......");
		QuestionsCtrl.getInstance().reset();
		statistic = new Statistic();
		score=0;
		QuestionsCtrl.getInstance().reset();
		// Five shared questions (QUESTIONS_MULTIPLAYER / 2), one level drawn at random for each.
		commonQuestions=new Question[QUESTIONS_MULTIPLAYER/2];
		int i=0;
		int level=0;
		int numberOfLevels=LevelsCtrl.getInstance().getNumberOfLevels();
		while(i < QUESTIONS_MULTIPLAYER / 2){
			level=Util.random(numberOfLevels);
			Question question=QuestionsCtrl.getInstance().getAleatoryQuestion(level);
			// Folder-image questions are filled before storing them.
			if (question instanceof AleatoryImageInFolderQuestion)
				AleatoryImageInFolderCtrl.getInstance().fill((AleatoryImageInFolderQuestion) question);
			commonQuestions[i]=question;
			i++;
		}
	}

	/**
	 * Chooses random questions for player1, or for player2 when player1 already has them
	 */
	public void addChosenQuestionsPlayer1() throws QuizPlatformException {
		// The first call fills player1, the second fills player2, and later calls change nothing.
		// Like the common questions, folder-image questions are filled before storing them.
		int numberOfLevels=LevelsCtrl.getInstance().getNumberOfLevels();
		if(chosenQuestionsPlayer1!=null && chosenQuestionsPlayer1.length!=0){
			if(chosenQuestionsPlayer2==null || chosenQuestionsPlayer2.length==0){
				chosenQuestionsPlayer2=new Question[QUESTIONS_MULTIPLAYER/2];
				for(int i=0;i<QUESTIONS_MULTIPLAYER/2;i++){
					int level=Util.random(numberOfLevels);
					Question question=QuestionsCtrl.getInstance().getAleatoryQuestion(level);
					if (question instanceof AleatoryImageInFolderQuestion)
						AleatoryImageInFolderCtrl.getInstance().fill((AleatoryImageInFolderQuestion) question);
					chosenQuestionsPlayer2[i]=question;
				}
			}
		}else{
			chosenQuestionsPlayer1=new Question[QUESTIONS_MULTIPLAYER/2];
			for(int i=0;i<QUESTIONS_MULTIPLAYER/2;i++){
				int level=Util.random(numberOfLevels);
				Question question=QuestionsCtrl.getInstance().getAleatoryQuestion(level);
				if (question instanceof AleatoryImageInFolderQuestion)
					AleatoryImageInFolderCtrl.getInstance().fill((AleatoryImageInFolderQuestion) question);
				chosenQuestionsPlayer1[i]=question;
			}
		}
	}

	/**
	 * Checks if common and both players questions are loaded
	 * @return
	 */
	public boolean hasAllQuestions(){
		// True only when the common set and both player sets are non-null and non-empty.
		return commonQuestions!=null && commonQuestions.length>0
				&& chosenQuestionsPlayer1!=null && chosenQuestionsPlayer1.length>0
				&& chosenQuestionsPlayer2!=null && chosenQuestionsPlayer2.length>0;
	}

	@Override
	public int getScore() {
		return score;
	}

	/* (non-Javadoc)
	 * @see Game#getSuccessSecondsPerLevel()
	 */
	@Override
	public int getSuccessSecondsPerLevel() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see Game#getLifes()
	 */
	@Override
	public int getLifes() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see Game#setLifes(int)
	 */
	@Override
	public void setLifes(int lifes) {
	}

	/* (non-Javadoc)
	 * @see Game#updateStats()
	 */
	@Override
	public void updateStats() {
	}

	/* (non-Javadoc)
	 * @see Game#getStatistic()
	 */
	@Override
	public Statistic getStatistic() {
		return null;
	}

	/* (non-Javadoc)
	 * @see Game#getSecondsInLevel()
	 */
	@Override
	public int getSecondsInLevel() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see Game#isOnlyOneLevel()
	 */
	@Override
	public boolean isOnlyOneLevel() {
		return false;
	}

	/* (non-Javadoc)
	 * @see Game#setOnlyOneLevel(boolean)
	 */
	@Override
	public void setOnlyOneLevel(boolean onlyOneLevel) {
	}

	/* (non-Javadoc)
	 * @see Game#getCurrentLevel()
	 */
	@Override
	public Level getCurrentLevel() {
		return null;
	}

	/* (non-Javadoc)
	 * @see Game#forceCurrentLevel(Level)
	 */
	@Override
	public void forceCurrentLevel(Level level) {
	}

	/**
	 * Serializes the questions of the game to json
	 * @return
	 */
	public byte[] persist() {
		
		JSONObject jsonObject=new JSONObject();
		try {

			JSONArray list = new JSONArray();
			// commonQuestions must already be loaded. A null array throws a NullPointerException,
			// which the JSONException handler does not catch.
			for (Question question : commonQuestions) {
				list.put(getJson(question));
			}
			jsonObject.put(JSON_TAG_COMMON_QUESTIONS, list);
			
			// Player sets are optional, so a tag is left out rather than written as an empty
			// array.
			if(chosenQuestionsPlayer1!=null && chosenQuestionsPlayer1.length>0){
				list = new JSONArray();
				for (Question question : chosenQuestionsPlayer1) {
					list.put(getJson(question));
				}
				jsonObject.put(JSON_TAG_QUESTIONS_PLAYER1, list);
			}
			if(chosenQuestionsPlayer2!=null && chosenQuestionsPlayer2.length>0){
				list = new JSONArray();
				for (Question question : chosenQuestionsPlayer2) {
					list.put(getJson(question));
				}
				jsonObject.put(JSON_TAG_QUESTIONS_PLAYER2, list);
			}

		} catch (JSONException e) {
			// On a JSON error the partly built object is still serialized and returned.
			Log.i(Configuration.TAG, "ERROR persisting.........");
			e.printStackTrace();
		}
		
		String result=jsonObject.toString();
		Log.d(Configuration.TAG, "==== PERSISTING\n" + result);
		// unPersist decodes with the same charset.
		return result.getBytes(Charset.forName("UTF-8"));
	}

	/**
	 * Builds a JSONObject for an option
	 * @param option
	 * @return
	 * @throws JSONException
	 */
	private String getJson(Option option) throws JSONException {
		// The option is returned as a JSON string, so the enclosing array holds strings, not
		// nested objects.
		JSONObject objectOption=new JSONObject();
		objectOption.put(JSON_OPTION_ID, option.getId());
		objectOption.put(JSON_OPTION_TEXT, option.getText());
		objectOption.put(JSON_OPTION_CORRECT, option.isCorrect());
		return objectOption.toString();
	}
	
	/**
	 * Builds a JSONObject for a question
	 * @param question
	 * @return
	 * @throws JSONException
	 */
	private String getJson(Question question) throws JSONException {
		JSONObject objectQuestion=new JSONObject();
		objectQuestion.put(JSON_QUESTION_ID, question.getId());
		objectQuestion.put(JSON_QUESTION_LEVEL, question.getLevel());
		// The fully qualified class name is stored so unPersistQuestion can recreate the instance
		// by reflection. Renaming or moving a question class makes earlier payloads unreadable.
		objectQuestion.put(JSON_QUESTION_CLASS, question.getClass().getName());
		// Options are written only for AleatoryImageInFolderImageQuestion. Other types keep just
		// id, level and class.
		if(question instanceof AleatoryImageInFolderImageQuestion){
			AleatoryImageInFolderImageQuestion q=(AleatoryImageInFolderImageQuestion) question;
			JSONArray array=new JSONArray();
			for (Option option : q.getOptionList()) {
				array.put(getJson(option));
			}
			objectQuestion.put(JSON_QUESTION_OPTIONS, array);
		}
		return objectQuestion.toString();
	}

	/**
	 * Restores the common questions from json
	 * @param array
	 */
	public void unPersist(byte[] array) {
		// A null payload leaves the current questions untouched.
		if(array==null){
			Log.d(Configuration.TAG, "Empty array---possible bug.");
			return;
		}
		String json="";
		try {
			json = new String(array, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			JSONObject jsonObject=new JSONObject(json);
			// Only the common questions are restored. The tp1 and tp2 entries are read by nothing
			// here.
			if(jsonObject.has(JSON_TAG_COMMON_QUESTIONS)){
				JSONArray commonQuestionsJson=jsonObject.getJSONArray(JSON_TAG_COMMON_QUESTIONS);
				commonQuestions=new Question[commonQuestionsJson.length()];
				for(int i=0;i<commonQuestionsJson.length();i++){
					// Each entry is cast to String because getJson writes questions as strings. If
					// a later entry fails, the array keeps null in every slot from that entry on.
					Question question=unPersistQuestion((String)commonQuestionsJson.get(i));
					commonQuestions[i]=question;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds a question from json
	 * @param jsonQuestion
	 * @return
	 * @throws JSONException
	 */
	private Question unPersistQuestion(String jsonQuestion) throws JSONException {
		// The class, id, level and, for folder-image questions, the options are read back.
		JSONObject jsonObject=new JSONObject(jsonQuestion);
		Question question=null;
		try{
			if(jsonObject.has(JSON_QUESTION_CLASS)){
				String className=(String)jsonObject.get(JSON_QUESTION_CLASS);
				// The class is loaded without running its static initializers, and must have a
				// public (int id) constructor.
				Class<?> questionClass=Class.forName(className, false, GameMultiPlayer.class.getClassLoader());
				if(Question.class.isAssignableFrom(questionClass)){
					question=(Question)questionClass.getConstructor(int.class).newInstance(jsonObject.optInt(JSON_QUESTION_ID));
					question.setLevel(jsonObject.optInt(JSON_QUESTION_LEVEL));
					if(question instanceof AleatoryImageInFolderImageQuestion && jsonObject.has(JSON_QUESTION_OPTIONS)){
						JSONArray options=jsonObject.getJSONArray(JSON_QUESTION_OPTIONS);
						OptionList optionList=new OptionList();
						for(int j=0;j<options.length();j++){
							JSONObject objectOption=new JSONObject(options.getString(j));
							Option option=new Option();
							option.setId(objectOption.getInt(JSON_OPTION_ID));
							option.setText(objectOption.getString(JSON_OPTION_TEXT));
							option.setCorrect(objectOption.getBoolean(JSON_OPTION_CORRECT));
							optionList.add(option);
						}
						((AleatoryImageInFolderImageQuestion)question).setOptionList(optionList);
					}
				}else{
					Log.e(Configuration.TAG, "Unable to unpersist question, not a question class: " + className);
				}
			}
		}catch(Exception e){
			Log.e(Configuration.TAG, "Unable to unpersist question " + e.getMessage());
		}
		// Null when the class tag is missing, names a non-Question class, or cannot be
		// instantiated.
		return question;
	}

}
