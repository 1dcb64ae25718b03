package com.tibco.solution.xref.tools.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 从文件中读取SQL语句
 * 
 */
public class FileSqlUtil {
    
    
    /**
     * 将读取sql文件语句，如果有drop语句则过滤掉， 一个sql语句以;为结束
     * @param filePath
     * @return
     * @throws IOException
     */
    public static List<String> readBaseTableSQL(String filePath) throws IOException {
        List<String> sqlList = new ArrayList<String>();
        BufferedReader br = null;
        try {
                StringBuilder sb = new StringBuilder();
                br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
                String html;
 
                html = br.readLine();
                int index = 0;
                while (html != null) {
                        // Empty lines are skipped before charAt(0) below, which would throw on an
                        // empty line. Lines holding only spaces are kept.
                        if ("".equals(html)) {
                            // 去除空行
                            html = br.readLine();
                            continue;
                        }
                        
                        // Keywords are only recognised at the very start of a line; indented ones
                        // do not split statements.
                        String lower = html.toLowerCase();
                        //如果发现插入、删除或创建语句，认为前面的sql已经结束
                        boolean insertOrDrop = lower.startsWith("insert") 
                                               || lower.startsWith("drop")
                                               || lower.startsWith("create");
                        
                        if(insertOrDrop && sb.length() != 0) {
                            filterDot(sb);
                            
                            sqlList.add(sb.toString());
                            sb.delete(0, sb.length());
                        }
                        
                        //如果是删除语句跳过
                        if(lower.startsWith("drop") || lower.startsWith("commit;")) {
                            html = br.readLine();
                            index = 0;
                            continue;
                        }
                        
                        sb.append(html);
                        
                        // 行首不是空格时，补一个空格作为分隔
                        if(html.charAt(0) != ' ') {
                            sb.append(" ");
                        }
                        
                        html = br.readLine();
                        
                }
                
                if(sb.length() != 0) {
                    filterDot(sb);
                    String temp = sb.toString().trim();
                    if(temp.length() > 0) {
                        // Only the last statement is trimmed and given a leading space; earlier
                        // ones keep their leading text as read.
                        sqlList.add(" " + temp);
                    }
                }
        } finally {
            if (br != null)
                br.close();
        }

        return sqlList;
    }
    
    /**
     * 测试读取文件是否正确
     * @param args
     * @throws IOException
     */
    public static void main(String[] args) throws IOException {
        // oracle test
        List<String> sqlList = readBaseTableSQL("D:/SVN/smartmapper/smartmapper-dev/sql/oracle/oracle_xref.sql");
        
        for(String s : sqlList) {
            System.out.println("> " + s);
        }
        
        System.out.println(sqlList.size());
        
        // Db2
        sqlList = readBaseTableSQL("D:/SVN/smartmapper/smartmapper-dev/sql/db2/db2_xref.sql");
        
        for(String s : sqlList) {
            System.out.println("> " + s);
        }
        
        System.out.println(sqlList.size());
        
        // mysql
        sqlList = readBaseTableSQL("D:/SVN/smartmapper/smartmapper-dev/sql/mysql/mysql_xref.sql");
        for(String s : sqlList) {
            System.out.println("> " + s);
        }
        
        System.out.println(sqlList.size());
     
        // mssql
        sqlList = readBaseTableSQL("D:/SVN/smartmapper/smartmapper-dev/sql/mssql/mssql_xref.sql");
        for(String s : sqlList) {
            System.out.println("> " + s);
        }
        
        System.out.println(sqlList.size());
    }
    

    // 将分割符删除，字符 ' ' ';' '/'
    private static void filterDot(StringBuilder sb) {
            char cTail = sb.charAt(sb.length() - 1);
            while(cTail == ' ' || cTail == ';' || cTail == '/'){
                    sb.deleteCharAt(sb.length() - 1);
                    if(cTail == '/') {
                        break;
                    }
                        
                    cTail = sb.charAt(sb.length() - 1);
            }
    }
}
