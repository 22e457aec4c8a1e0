/*
 * Writes card data to an .xls file with jxl. initExcel creates or overwrites the file with a
 * single sheet holding only the header row. writeObjListToExcel then reopens that file, copies it
 * into a writable workbook over the same path and writes data rows under the header. All errors
 * are logged and not thrown, so callers get no failure signal.
 */
package cn.meldetro.app.managemultypeople;

import android.content.Context;

import cn.meldetro.module.logutil.LogUtil;

import java.io.File;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 名片导出为.xls: 交给jxl写文件
 */
public class ExcelUtils {
	private static final String UTF8 = "UTF-8";

	// 新建表格, 第一行写标题
	public static void initExcel(String fileName, String[] colName) {
		WritableWorkbook workbook = null;
		try {
			workbook = Workbook.createWorkbook(new File(fileName), settings());
			WritableSheet sheet = workbook.createSheet("名片", 0);
			for (int col = 0; col < colName.length; col++) {
				sheet.addCell(new Label(col, 0, colName[col]));
			}
			workbook.write();
		} catch (Exception e) {
			LogUtil.print(e);
		} finally {
			close(workbook);
		}
	}

	// 在标题行之后逐行写入数据
	public static void writeObjListToExcel(ArrayList<ArrayList<String>> objList, String fileName, Context c) {
		// A null or empty list returns before the file is touched.
		if (objList == null || objList.size() == 0) {
			return;
		}
		WritableWorkbook writebook = null;
		Workbook book = null;
		try {
			File file = new File(fileName);
			book = Workbook.getWorkbook(file, settings());
			// The writable workbook is a copy of the one just read, written back to the same file,
			// so initExcel must have created it first.
			writebook = Workbook.createWorkbook(file, book, settings());
			WritableSheet sheet = writebook.getSheet(0);
			for (int j = 0; j < objList.size(); j++) {
				ArrayList<String> list = objList.get(j);
				for (int i = 0; i < list.size(); i++) {
					String value = list.get(i);
					// Data row j goes to sheet row j + 1, because row 0 holds the titles, and a
					// null cell becomes an empty string. Each call starts again at row 1, so a
					// second call overwrites rows instead of appending.
					sheet.addCell(new Label(i, j + 1, value == null ? "" : value));
				}
			}
			writebook.write();
		} catch (Exception e) {
			LogUtil.print(e);
		} finally {
			// The writable copy is closed before the source workbook, and each is closed only if
			// it was opened.
			close(writebook);
			if (book != null) {
				book.close();
			}
		}
	}

	private static WorkbookSettings settings() {
		WorkbookSettings ws = new WorkbookSettings();
		ws.setEncoding(UTF8);
		return ws;
	}

	private static void close(WritableWorkbook workbook) {
		if (workbook != null) {
			try {
				workbook.close();
			} catch (Exception e) {
				LogUtil.print(e);
			}
		}
	}
}
