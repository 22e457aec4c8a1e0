/*
 * Checks the forms of address getNameArray gives for TOWHO. A Latin-script name yields only its
 * first word, and a Chinese name without a duty yields only itself. A Chinese name with a duty
 * yields title forms built from its surname, including a two-character surname, sorted before the
 * full name.
 */
package cn.meldetro.ctrl.shortmessageassistant;

import org.junit.Test;

import java.util.Arrays;

import cn.meldetro.app.HostRun;
import cn.meldetro.ctrl.models.ModCard;

import static org.junit.Assert.assertEquals;

public class ShortMessageAssistantUtilTest extends HostRun {

	@Test
	public void titleFromDutyOnlyForChineseNames() throws Exception {
		assertEquals("[Li]", names("Li Wei", "CEO"));
		assertEquals("[张三]", names("张三", ""));
		assertEquals("[司马总, 司马懿]", names("司马懿", "CEO"));
		assertEquals("[陈老师, 陈工, 陈静]", names("陈静", "高级工程师，兼职讲师"));
	}

	private static String names(String name, String duty) {
		ModCard card = new ModCard();
		card.cid = name;
		card.name = name;
		card.duty = duty;
		return Arrays.toString(app().msgAss.getNameArray(ShortMessageAssistantUtil.TOWHO, card));
	}
}
