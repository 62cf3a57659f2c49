package es.av.quizPlatform.questions;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.av.quizPlatform.AppDriver;
import es.av.quizPlatform.activity.QuestionActivity;
import es.av.quizPlatform.base.ProgressiveImageHangmanQuestion;
import es.av.quizPlatform.base.ProgressiveImageWriteSolutionQuestion;
import es.av.quizPlatform.base.Question;
import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.util.Game;

/** Starts QuestionActivity on a new one-player game whose first level holds only the given question. */
class Play {

	static QuestionActivity start(AppDriver app, int id) throws Exception {
		app.print = false;
		app.launch();
		for (int i = 1; QuestionsCtrl.getInstance().getQuestionById(i) != null; i++)
			QuestionsCtrl.getInstance().getQuestionById(i).setLevel(i == id ? 0 : -1);
		// Write and Hangman questions show one fixed picture, whose name is long enough to be split into lines
		Question q = QuestionsCtrl.getInstance().getQuestionById(id);
		if (q instanceof ProgressiveImageWriteSolutionQuestion)
			((ProgressiveImageWriteSolutionQuestion) q).setPrefix("pl_teo");
		if (q instanceof ProgressiveImageHangmanQuestion)
			((ProgressiveImageHangmanQuestion) q).setPrefix("pl_teo");
		Game.newGame(Game.GameType.ONEPLAYER);
		return (QuestionActivity) app.start(QuestionActivity.class, new Intent());
	}

	/** The texts shown in the view, joined */
	static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Clicks the view with the tag inside the view with the id */
	static void click(AppDriver app, int id, Object tag) {
		app.current.findViewById(id).findViewWithTag(tag).performClick();
		app.idle(200);
	}
}
