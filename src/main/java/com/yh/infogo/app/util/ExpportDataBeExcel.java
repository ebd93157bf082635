/*
 * Writes tabular data to an Excel workbook with the jxl library. The JSONArray overload flattens
 * headers and rows into string arrays and gives each column a numeric type. It then delegates to
 * the array overload, which creates the file, writes headers in row 0 and data rows below, and
 * reports whether the workbook was written and closed.
 */
package com.yh.infogo.app.util;

import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExpportDataBeExcel {
	/**
	 * 将数据导出成EXCEL
	 */
	public static boolean exportData(String fileName, // 需要保存的文件名字
			String sheetName, // 每个Sheet中的名字
			JSONArray topic, // 表头
			JSONArray topicType, // 表头的类型
			JSONArray data) { // 数据
		
		Log.i("LOGIN", "表头长度：" + topic.size() + "；" + topic.toJSONString()); 
		String t[] = new String[topic.size()];
		
		for(int i = 0;i < topic.size();i++) {
			
			t[i] = topic.getString(i);
			Log.i("LOGIN", "表头：" + t[i]); 
		}
		
		List<String[]> d = new ArrayList<String[]>();
		
		for (int i = 0; i < data.size(); i++) {
			
			String dt[] = new String[data.getJSONArray(i).size()];
					
			for(int j = 0;j < data.getJSONArray(i).size();j++) {	
				
				dt[j] = data.getJSONArray(i).getString(j);
			}
				
			d.add(dt);
		}
		
		int tType[] = new int[topic.size()];
		
		for(int i = 0; i < topic.size();i++)
		{
			// Each header takes the TYPE of the first topicType entry whose NAME matches it
			// ignoring case; unmatched headers stay 0 and are written as text.
			tType[i] = 0;
			for(int j=0;j<topicType.size();j++)
			{
				if(topic.getString(i).equalsIgnoreCase(topicType.getJSONObject(j).getString("NAME")) )
				{
					tType[i] = topicType.getJSONObject(j).getIntValue("TYPE") ;
					break;
				}
			}
		}

		return exportData(fileName, sheetName, t, tType, d);
	}
	
	public static boolean exportData(String fileName, // 需要保存的文件名字
									 String sheetName, // 每个Sheet中的名字
									 String[] topic, // 表头
									 int[] topicType, // 表头的类型
									 List<String[]> data) { // 数据
		WritableWorkbook wwb;
		// 打开文件
		try {
			// The file goes under fileName in the Pictures folder of external storage; if the
			// workbook cannot be created, false is returned before anything is written.
			wwb = Workbook.createWorkbook(new File(
					Environment.getExternalStorageDirectory() + "/Pictures/" + fileName));
			if(wwb == null)
				return false;
		} catch (Exception e) {
			return false;
		}
		WritableSheet writableSheet = wwb.createSheet(sheetName, 0);
		// 添加表头
		for (int i = 0; i < topic.length; i++) {
			Label labelC = new Label(i, 0, topic[i]);
			try {
				writableSheet.addCell(labelC);
			} catch (Exception e) {}
		}
		// 添加数据
		for (int i = 0; i < data.size(); i++) {
			for (int j = 0; j < data.get(i).length; j++) {
				try {
					// Type 1 stores the cell as a number, so "42" becomes 42; text that parseInt
					// rejects, such as "4.2", throws and that cell is left empty. Data row i lands
					// in sheet row i + 1, below the header.
					if(topicType[j] == 1) {
						jxl.write.Number number = 
								new jxl.write.Number(j, i + 1,Integer.parseInt(data.get(i)[j]));
						writableSheet.addCell(number);
					} else {
						Label labelC = new Label(j, i + 1, data.get(i)[j]);
						writableSheet.addCell(labelC);
					}
				} catch (Exception e) {}
			}
		}
		boolean result = false;
		
		// If write or close throws, close is tried once more and false is returned.
		try {
			wwb.write();
			wwb.close();
			
			result = true;
		} 
		catch (Exception e) {
			try {
				wwb.close();
			} catch (Exception ex) {}
		}
		
		return result;
	}
}
