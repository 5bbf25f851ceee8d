/*
 * Builds ConditionModel filter and sort entries for grid queries. It draws on a grid's query
 * options and the request data map, resolving values from user input, configured defaults,
 * dictionary entries and login-based constants. The login passed to the constructor supplies the
 * user, person, department and org codes used by getConstValue and Utilities.getPropValue. The
 * instance createConditions writes resolved values back into the data map, so the caller sees them
 * afterwards. The static helpers build plain equality conditions of type LINK and read back a LINK
 * value.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.DateTime;
import com.brivovia.framework.exception.NullOptException;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.db.ConditionModel;
import com.brivovia.framework.model.grid.GridModel;
import com.brivovia.framework.model.grid.QueryOptModel;
import com.brivovia.framework.model.view.FieldModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ConditionUtil
{
    /**
     * Constant lookups for USERCODE, PERSONCODE, DEPTCODE and ORGCODE dereference this object, so
     * it must be non-null when those keys are resolved.
     */
    private LoginModel login = null;

    public ConditionUtil(LoginModel login)
    {
        this.login = login;
    }

    /**
     * 返回常量的值
     * @param key
     * @return
     */
    private String getConstValue(String key)
    {
        // A null or empty key gives "", but a non-empty unknown key gives null. getCondition uses
        // the null to tell that the dict is not a constant name.
        if (key == null || key.equals(""))
        {
            return "";
        }

        String value = null;

        if (key.equals("NOW"))
        {
            value = DateTime.getNow();
        }
        else if (key.equals("TODAY"))
        {
            value = DateTime.getToday();
        }
        else if (key.equals("USERCODE"))
        {
            value = login.getUserCode();
        }
        else if (key.equals("PERSONCODE"))
        {
            value = login.getPersonCode();
        }
        else if (key.equals("DEPTCODE"))
        {
            value = login.getDeptCode();
        }
        else if (key.equals("ORGCODE"))
        {
            value = login.getOrgCode();
        }

        return value;
    }

    /**
     * Walks the grid's options in order and returns one condition per option that applies. It
     * returns null when the grid has no options or none apply. ASC/DESC and IS NULL/IS NOT NULL
     * options always pass through without a value. For the rest, Required Y with no value throws
     * NullOptException, S keeps the condition with "", and any other setting drops it.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public ConditionModel[] createConditions(String         fieldid,
                                             GridModel      grid,
                                             HashMap data)
        throws NullOptException
    {
        if (grid.getOpts() == null)
        {
            return null;
        }

        ArrayList<ConditionModel> list = new ArrayList<ConditionModel>();
        String            field;

        for (int i = 0; i < grid.getOpts().length; i++)
        {
            QueryOptModel opt = grid.getOpts()[i];

            // 增加排序信息
            if (opt.getOption().equals("ASC") || opt.getOption().equals("DESC"))
            {
                ConditionModel cond = new ConditionModel();

                cond.setField(opt.getField());
                cond.setAlias(opt.getAlias());
                cond.setId(opt.getId());
                cond.setOption(opt.getOption());
                cond.setType(opt.getType());
                cond.setIsql(opt.getIsql());
                list.add(cond);

                continue;
            }

            // 为空的情况下
            if (opt.getOption().equals("IS NULL") ||
                opt.getOption().equals("IS NOT NULL"))
            {
                ConditionModel cond = new ConditionModel();

                cond.setField(opt.getField());
                cond.setAlias(opt.getAlias());
                cond.setId(opt.getId());
                cond.setOption(opt.getOption());
                cond.setIsql(opt.getIsql());
                cond.setType(opt.getType());
                list.add(cond);

                continue;
            }

            // Key for the user's input. For example, fieldid grid1 and option id 3 give
            // $grid1-option-3.
            field = "$" + fieldid + "-option-" + opt.getId();

            // 隐含的条件列表，优先从系统获取预定义的条件，其次是预定义的关系条件
            if (opt.getType().equals("LINK"))
            {
                ConditionModel cond = new ConditionModel();

                cond.setField(opt.getField());
                cond.setAlias(opt.getAlias());
                cond.setId(opt.getId());
                cond.setOption(opt.getOption());
                cond.setIsql(opt.getIsql());
                cond.setType(opt.getType());

                String text = opt.getValue();

                if (text != null && !text.equals(""))
                {
                    text = Utilities.getPropValue(login, text);
                }
                else
                {
                    text = (String) data.get(field); // 常量值是优先
                }

                if ((text == null || text.equals("")) && opt.getDictId() != null &&
                    !opt.getDictId().equals(""))
                {
                    text = (String) data.get(opt.getDictId());
                }

                // Example: with Required null and no value the option is skipped; with Required S
                // it is kept with an empty value.
                if (text == null || text.equals(""))
                {
                    // Y是必填的
                    if (opt.getRequired() != null && opt.getRequired().equals("Y"))
                    {
                        throw new NullOptException(fieldid + "关系字典没有值,不能继续进行数据检索!");
                    }

                    // S是可选的
                    if (opt.getRequired() == null || !opt.getRequired().equals("S"))
                    {
                        continue;
                    }

                    // value值为空，置为空串，避免是NULL
                    text = "";
                }

                data.put(opt.getId(), text);

                cond.setValue(text);
                list.add(cond);
            }
            else
            {
                // 如果有参数值，则优先使用输入的参数值
                String text = (String) data.get(field);

                if ((text == null || text.equals("")) && opt.getValue() != null &&
                    !opt.getValue().equals(""))
                {
                    text = Utilities.getPropValue(login, opt.getValue());
                    data.put(field, text);
                }

                // 无参数值，则查询数据的字典项是否有定义,无定义只好保持空值
                if (data.containsKey(field))
                {
                    if (text == null || text.equals(""))
                    {
                        // Y是必填的
                        if (opt.getRequired() != null &&
                            opt.getRequired().equals("Y"))
                        {
                            throw new NullOptException(fieldid + "字典没有值,不能继续进行数据检索!");
                        }

                        // S是可选的
                        if (opt.getRequired() == null ||
                            !opt.getRequired().equals("S"))
                        {
                            continue;
                        }

                        // value值为空，置为空串，避免是NULL
                        text = "";
                    }

                    ConditionModel cond = new ConditionModel();

                    cond.setField(opt.getField());
                    cond.setAlias(opt.getAlias());
                    cond.setId(opt.getId());
                    cond.setOption(opt.getOption());
                    cond.setIsql(opt.getIsql());
                    cond.setType(opt.getType());
                    cond.setValue(text);
                    list.add(cond);
                }
            }
        }

        // An empty result is returned as null, not as a zero-length array.
        if (list.size() == 0)
        {
            return null;
        }

        ConditionModel[] conds = new ConditionModel[list.size()];

        list.toArray(conds);

        return conds;
    }

    /**
     * 获取隐藏条件的值
     * @param cs
     * @param field
     * @return
     */
    public static String getHiddenOptValue(ConditionModel[] cs, String field)
    {
        if (cs == null || field == null || field.equals(""))
        {
            return null;
        }

        for (int i = 0; i < cs.length; i++)
        {
            if (cs[i].getType().equals("LINK") && cs[i].getField().equals(field))
            {
                return cs[i].getValue();
            }

        }

        return null;
    }

    /**
     * 根据键值对，构造筛选条件
     * @return
     */
    public static ConditionModel[] createConditions(HashMap hashmap)
    {
        if (hashmap == null || hashmap.size() == 0)
        {
            return null;
        }

        ConditionModel[] cs = new ConditionModel[hashmap.size()];

        int                nIndex = 0;
        Iterator           it     = hashmap.keySet().iterator();
        String             field;

        while (it.hasNext())
        {
            field = (String) it.next();
            cs[nIndex] = new ConditionModel();
            cs[nIndex].setType("LINK");
            cs[nIndex].setField(field);
            cs[nIndex].setOption("=");
            cs[nIndex].setValue((String) hashmap.get(field));
            nIndex++;
        }

        return cs;
    }

    /**
     * 根据一个条件，构造一个筛选条件
     * @return
     */
    public static ConditionModel[] createCondition(String field, String value)
    {
        ConditionModel[] cs = new ConditionModel[1];

        cs[0] = new ConditionModel();
        cs[0].setType("LINK");
        cs[0].setField(field);
        cs[0].setOption("=");
        cs[0].setValue(value);

        return cs;
    }

    /**
     * 根据字典获取查询条件，如果系统给定了条件，则采纳系统给定的，否则选择字段的
     *
     * @param field
     * @param value
     * @return
     */
    public ConditionModel getCondition(FieldModel field, String value)
    {
        ConditionModel c = new ConditionModel();

        c.setId(field.getCode());
        c.setType("LINK");
        c.setField(field.getCode());
        c.setOption("=");

        // 系统给定的静态值优先
        if (value != null && !value.equals(""))
        {
            c.setValue(value);

            return c;
        }

        // 其次是页面给定的关系字典
        String v = getConstValue(field.getDict());

        // Null means the dict named no constant. value is null or empty here, so the next check
        // falls through to the dict text.
        if (v == null)
        {
            v = value;
        }

        if (v == null || v.equals(""))
        {
            v = field.getDict();
        }

        if (v == null)
        {
            v = "";
        }

        c.setValue(v);

        return c;
    }
}
