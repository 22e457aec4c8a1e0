/*
 * Checks the company structure screen, which is opened with a company name under the extra
 * "coname". One test seeds four cards and reads the texts of each tab in order: departments,
 * areas, ranks, and where staff came from and went. The other makes the server refuse the request
 * and expects the empty view in place of the structure layout.
 */
package cn.meldetro.app.companystructure;

import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import cn.meldetro.app.carddetail.DetailRun;
import cn.meldetro.bcontacts.activity.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A company's people by department, area, rank, and where they came from and went. */
public class ActivityCompanyStructureTest extends DetailRun {

	private static Intent structure(String coname) {
		return new Intent(app(), ActivityCompanyStructure.class).putExtra("coname", coname);
	}

	@Test
	public void tabsShowThePeopleByDepartmentAreaRankAndCareer() throws Exception {
		// Both company names get a nanoTime suffix so that only this run's cards match. An older
		// card with the same phone number at the other company is what the career tab is expected
		// to report as one person who came from there.
		String co = "癸公司" + System.nanoTime(), before = "子公司" + System.nanoTime();
		Map<String, Object> old = card("D2s0", "钱七", "销售员", before, "13900007770", "");
		// The early createtime places this card before the current one for the same phone number.
		old.put("createtime", 1000L);
		account(old, card("D2s1", "钱七", "销售部主管", co, "13900007770", "北京市朝阳区"),
				card("D2s2", "孙八", "销售部经理", co, "13900007771", "北京市海淀区"),
				card("D2s3", "周九", "技术部工程师", co, "13900007772", "上海市徐汇区"));
		login();
		ActivityCompanyStructure s = launch(structure(co));
		assertTrue(idleUntil(() -> s.findViewById(R.id.company_structure_layout).isShown(), 30000));
		assertInOrder(texts(s), co, "共3人", "部门", "地区", "职级", "来龙去脉",
				"销售部", "2", "技术部", "1");

		s.findViewById(R.id.company_area).performClick();
		assertInOrder(texts(s), "北京市", "2", "上海市", "1");
		s.findViewById(R.id.company_Job_level).performClick();
		assertTrue(texts(s).containsAll(Arrays.asList("主管", "经理", "工程师")));
		s.findViewById(R.id.company_context).performClick();
		assertInOrder(texts(s), "员工来自", "1", before + "  1人", "员工去向", "暂无相关信息");
	}

	@Test
	public void whenTheServerRefusesTheScreenSaysItHasNoInformation() throws Exception {
		account();
		login();
		// 登录已失效
		app().user.user_token = "expired";
		ActivityCompanyStructure s = launch(structure("丑公司"));
		assertTrue(idleUntil(() -> s.findViewById(R.id.company_structure_empty_layout).isShown(), 30000));
		assertTrue(texts(s).contains("暂无该公司的人员信息"));
		assertFalse(s.findViewById(R.id.company_structure_layout).isShown());
	}
}
