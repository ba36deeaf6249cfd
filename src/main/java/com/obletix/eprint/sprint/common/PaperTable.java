/*
 * Builds per-printer-model menus of paper sizes, media types and print qualities from three master
 * arrays whose entries each carry a bitmask of the models that support them. The constructor
 * filters each master array into one ArrayList per model by testing that model's bit, keeping
 * master order. The getters pick a list by a single model flag and project one field of it into a
 * new list. Every projection keeps the same order, so index i in the name, command, size and
 * offset lists refers to the same paper. The instance is a lazy singleton that clear() discards.
 */
package com.obletix.eprint.sprint.common;

import java.util.ArrayList;

public class PaperTable {
    static PaperTable instance = null;

    /**
     * Zero matches no table, so every getter returns null for it.
     */
    public static final int PAPERMODEL_NONE = 0;			// 機種限定なし
    /**
     * Each model has one distinct bit, so masks combine with | and are tested with &.
     */
    public static final int PAPERMODEL_LEO = 0x0001;
    public static final int PAPERMODEL_LEO_P = 0x0002;
    public static final int PAPERMODEL_MARS = 0x0004;
    public static final int PAPERMODEL_SATURN = 0x0008;
    public static final int PAPERMODEL_FUNAI_LEO = 0x0010;

    /**
     * Equals 0x1F, with every model bit set.
     */
    public static final int PAPERMODEL_ALL	= (PAPERMODEL_LEO | PAPERMODEL_LEO_P | PAPERMODEL_MARS | PAPERMODEL_SATURN | PAPERMODEL_FUNAI_LEO);	// 全機種

	/**
	 * LBP is MARS|SATURN (0x0C) and IJP is LEO|LEO_P|FUNAI_LEO (0x13); every master entry is
	 * tagged ALL, LBP or IJP.
	 */
	public static final int PAPERMODEL_LBP	= (PAPERMODEL_MARS | PAPERMODEL_SATURN);	// LBP機種
	public static final int PAPERMODEL_IJP	= (PAPERMODEL_LEO | PAPERMODEL_LEO_P | PAPERMODEL_FUNAI_LEO);	// IJP機種


    /**
     * One paper choice: paperSize is the sheet size in inches, paperOffset an offset pair in
     * inches that is zero for the Borderless entries, and modelFlag the mask of models that list
     * it.
     */
    public class PaperData {
        public String displayName;
        public String command;
        public SizeData  paperSize;
        public SizeData  paperOffset;
        public int modelFlag;

        PaperData(String dispName, String comm, SizeData size, SizeData offset, int model) {
            this.displayName = dispName;
            this.command = comm;
            this.paperSize = size;
            this.paperOffset = offset;
            this.modelFlag = model;
        }
    }

    /**
     * A width and height pair in inches, used for both sizes and offsets.
     */
    public class SizeData {
        public float width;  // [inch]
        public float height;
        SizeData(float width, float height) {
            this.width = width; // [inch]
            this.height = height;
        }
    }

    /**
     * command is an integer media code, unlike the string commands of papers and qualities.
     */
    public class TypeData {
        public String dispName;
        public int  command;
        public int  modelFlag;

        TypeData(String dispName, int comm, int model) {
            this.dispName = dispName;
            this.command = comm;
            this.modelFlag = model;
        }
    }


    public class QualityData {
        public String dispName;
        public String command;
        public int modelFlag;

        QualityData(String dispName, String comm, int model) {
            this.dispName = dispName;
            this.command = comm;
            this.modelFlag = model;
        }
    }


    //inch単位
    PaperData[] paperList = {
		new PaperData("None", "None", new SizeData(0.00f,  0.00f	), new SizeData( 0.166f,  0.166f	), PAPERMODEL_ALL),
		new PaperData("Letter", "LETTER", new SizeData(8.50f,  11.00f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_ALL),
		new PaperData("Legal", "LEGAL", new SizeData(8.50f,  14.00f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_ALL),
		new PaperData("Executive", "EXEC", new SizeData(7.25f,  10.50f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_ALL),
		new PaperData("Statement", "HLT", new SizeData(5.50f,  8.50f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_IJP),
		new PaperData("Folio", "FOLIO", new SizeData(8.50f,  13.00f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_LBP),
		new PaperData("A4", "A4", new SizeData(8.267f,  11.692f), new SizeData( 0.166f,  0.133f	), PAPERMODEL_ALL),
		new PaperData("JIS B5", "JIS B5", new SizeData(7.165f,  10.118f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_ALL),
		new PaperData("JIS B6", "JIS B6", new SizeData(5.039f,  7.165f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_LBP),
		new PaperData("B6", "B6", new SizeData(4.921f,  6.929f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_LBP),
		new PaperData("A5", "A5", new SizeData(5.826f,  8.267f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_ALL),
		new PaperData("A6", "A6", new SizeData(4.133f,  5.826f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_IJP),

		new PaperData("4x6 in.", "4 X 6 in", new SizeData(4.00f,  6.00f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_IJP),
		new PaperData("3x5 in.", "INDEX CARD", new SizeData(3.00f,  5.00f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_IJP),
		new PaperData("5x7 in.", "2L", new SizeData(5.00f,  7.00f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_IJP),
		new PaperData("3.5x5 in.(L)", "L", new SizeData(3.50f,  5.00f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_IJP),
		new PaperData("Hagaki", "JPOST", new SizeData(3.937f,  5.826f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_IJP),
		new PaperData("10 Envelope", "COM10", new SizeData(4.125f,  9.5f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_ALL),
		new PaperData("DL Envelope", "DL", new SizeData(4.33f,  8.661f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_IJP),
		new PaperData("C5 Envelope", "C5", new SizeData(6.377f,  9.015f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_IJP),
		new PaperData("B5", "B5", new SizeData(6.929f,  9.842f), new SizeData( 0.166f,  0.166f	), PAPERMODEL_LBP),

        new PaperData("Letter Borderless", "LETTER", new SizeData(8.50f, 11.00f), new SizeData(0.00f,  0.00f	), PAPERMODEL_IJP),
        new PaperData("A4 Borderless", "A4", new SizeData(8.267f,  11.692f), new SizeData(0.00f,  0.00f	), PAPERMODEL_IJP),
        new PaperData("A5 Borderless", "A5", new SizeData(5.826f,  8.267f), new SizeData(0.00f,  0.00f	), PAPERMODEL_IJP),
        new PaperData("A6 Borderless", "A6", new SizeData(4.133f,  5.826f), new SizeData(0.00f,  0.00f	), PAPERMODEL_IJP),
        new PaperData("Hagaki Borderless", "JPOST", new SizeData(3.937f,  5.826f), new SizeData(0.00f,  0.00f	), PAPERMODEL_IJP),

        new PaperData("4x6 in. Borderless", "4 X 6 in", new SizeData(4.00f,  6.00f), new SizeData(0.00f,  0.00f	), PAPERMODEL_IJP),
        new PaperData("3.5x5 in.(L) Borderless", "L", new SizeData(3.50f,  5.00f), new SizeData(0.00f,  0.00f	), PAPERMODEL_IJP),
        new PaperData("5x7 in. Borderless", "2L", new SizeData(5.00f,  7.00f), new SizeData(0.00f,  0.00f	), PAPERMODEL_IJP),

    };


    /**
     * Plain applies to all models, the label, envelope and photo media to IJP models, and Light
     * and Heavy to LBP models, so MARS gets 3 types and LEO gets 5.
     */
    TypeData[] typeList = {
        new TypeData("Plain", 0xff, PAPERMODEL_ALL),
        new TypeData("Labels", 0xfd, PAPERMODEL_IJP),
        new TypeData("Envelope", 0xf7, PAPERMODEL_IJP),
        new TypeData("Glossy Photo", 0xdd, PAPERMODEL_IJP),
        new TypeData("Matte Photo", 0xdc, PAPERMODEL_IJP),

		new TypeData("Light", 0xed, PAPERMODEL_LBP),
		new TypeData("Heavy", 0xee, PAPERMODEL_LBP),
    };


    /**
     * Draft is IJP-only, so LBP models get three qualities and IJP models get four.
     */
    QualityData[] qualityList = {
        new QualityData("Automatic", "AUTO",   PAPERMODEL_ALL),
		new QualityData("Normal", "NORMAL",   PAPERMODEL_ALL),
		new QualityData("Best", "HIGH",   PAPERMODEL_ALL),
		new QualityData("Draft", "DRAFT",   PAPERMODEL_IJP),
	};


    /**
     * Filled once by the constructor and public, so any code holding a reference can change what
     * later getter calls return.
     */
    public ArrayList<PaperData>  table_leo;
    public ArrayList<TypeData>  typeTable_leo;
    public ArrayList<QualityData> qualityTable_leo;

    public ArrayList<PaperData> table_leo_p;
    public ArrayList<TypeData>  typeTable_leo_p;
    public ArrayList<QualityData> qualityTable_leo_p;

    public ArrayList<PaperData> table_mars;
    public ArrayList<TypeData>  typeTable_mars;
    public ArrayList<QualityData>  qualityTable_mars;

    public ArrayList<PaperData> table_saturn;
    public ArrayList<TypeData>  typeTable_saturn;
    public ArrayList<QualityData>  qualityTable_saturn;

    public ArrayList<PaperData> table_funai_leo;
    public ArrayList<TypeData>  typeTable_funai_leo;
    public ArrayList<QualityData>  qualityTable_funai_leo;

    /**
     * Lazy singleton: the first call builds every table.
     */
    public static PaperTable getInstance() {
        if (instance == null) {
            instance = new PaperTable();
        }

        return instance;
    }
    /**
     * The next getInstance() builds new tables; references already handed out still point at the
     * old lists.
     */
    public static void clear() {
        instance = null;
    }

    /**
     * Field initializers for the master arrays run before this body, so the create_ methods always
     * see them populated.
     */
    PaperTable() {
        // create tables for each model
        create_leo();
        create_leo_p();
        create_mars();
        create_saturn();
        create_funai_leo();
    }

    /**
     * Expects exactly one model bit. A combined mask such as PAPERMODEL_IJP (0x13),
     * PAPERMODEL_NONE or any other value falls to default and returns null. The internal list
     * itself is returned, not a copy.
     */
    public ArrayList<PaperData> getPaperList(int modelType) {
        ArrayList<PaperData> idx = null;
        switch(modelType) {
            case PAPERMODEL_LEO:
                idx = table_leo;
                break;
            case PAPERMODEL_LEO_P:
                idx = table_leo_p;
                break;
            case PAPERMODEL_MARS:
                idx = table_mars;
                break;
            case PAPERMODEL_SATURN:
                idx = table_saturn;
                break;
            case PAPERMODEL_FUNAI_LEO:
                idx = table_funai_leo;
                break;
            default:
                break;

        }
        return idx;

    }

    public ArrayList<TypeData> getTypeList(int modelType) {
        ArrayList<TypeData> idx = null;
        switch(modelType) {
            case PAPERMODEL_LEO:
                idx =  typeTable_leo;
                break;
            case PAPERMODEL_LEO_P:
                idx =  typeTable_leo_p;
                break;
            case PAPERMODEL_MARS:
                idx =  typeTable_mars;
                break;
            case PAPERMODEL_SATURN:
                idx =  typeTable_saturn;
                break;
            case PAPERMODEL_FUNAI_LEO:
                idx = typeTable_funai_leo;
                break;
            default:
                break;
        }
        return idx;
    }

    public ArrayList<QualityData> getQualityList(int modelType) {
        ArrayList<QualityData> idx = null;
        switch(modelType) {
            case PAPERMODEL_LEO:
                idx =  qualityTable_leo;
                break;
            case PAPERMODEL_LEO_P:
                idx =  qualityTable_leo_p;
                break;
            case PAPERMODEL_MARS:
                idx =  qualityTable_mars;
                break;
            case PAPERMODEL_SATURN:
                idx =  qualityTable_saturn;
                break;
            case PAPERMODEL_FUNAI_LEO:
                idx = qualityTable_funai_leo;
                break;
            default:
                break;
        }
        return idx;

    }

    /**
     * Returns null when the model has no table; otherwise it returns display names in table order,
     * so index 0 is "None" for every model, the zero-size entry flagged for all models.
     */
    public ArrayList<String> getPaperNameList(int modelType) {
        ArrayList<PaperData> _table = getPaperList(modelType);
        if(_table != null) {
            ArrayList<String> paperNameList = new ArrayList<>();
            for (int i = 0; i < _table.size(); i++) {
                paperNameList.add(_table.get(i).displayName);
            }
            return paperNameList;
        }
        return null;
    }

    /**
     * Commands can repeat within one list: "Letter" and "Letter Borderless" both give "LETTER", so
     * the command alone does not identify a choice, and the offset list tells them apart.
     */
    public ArrayList<String> getPaperCommandList(int modelType) {
        ArrayList<PaperData> _table = getPaperList(modelType);
        if(_table != null) {
            ArrayList<String> paperCommandList = new ArrayList<>();
            for (int i = 0; i < _table.size(); i++) {
                paperCommandList.add(_table.get(i).command);
            }
            return paperCommandList;
        }
        return null;
    }

    /**
     * Holds the table's own SizeData objects, so changing one changes it for every model that
     * lists that paper.
     */
    public ArrayList<SizeData> getPaperSizeList(int modelType) {
        ArrayList<PaperData> _table = getPaperList(modelType);
        if(_table != null) {
            ArrayList<SizeData> paperSizeList = new ArrayList<>();
            for (int i = 0; i < _table.size(); i++) {
                paperSizeList.add(_table.get(i).paperSize);
            }
            return paperSizeList;
        }
        return null;
    }

    /**
     * Borderless entries give 0 by 0 here; A4 is the one bordered entry with a different height
     * offset, 0.166 by 0.133.
     */
    public ArrayList<SizeData> getPaperOffsetList(int modelType) {
        ArrayList<PaperData> _table = getPaperList(modelType);
        if(_table != null) {
            ArrayList<SizeData> paperOffsetList = new ArrayList<>();
            for (int i = 0; i < _table.size(); i++) {
                paperOffsetList.add(_table.get(i).paperOffset);
            }
            return paperOffsetList;
        }
        return null;
    }

    public ArrayList<String> getTypeNameList(int modelType) {
        ArrayList<TypeData> _table = getTypeList(modelType);
        if(_table != null) {
            ArrayList<String> typeNameList = new ArrayList<>();
            for (int i = 0; i < _table.size(); i++) {
                typeNameList.add(_table.get(i).dispName);
            }

            return typeNameList;
        }
        return null;
    }

    /**
     * Unlike the other getters, this returns a primitive array sized to the table, for example
     * three codes for MARS (Plain, Light, Heavy).
     */
    public int[] getTypeCommandList(int modelType) {
        ArrayList<TypeData> _table = getTypeList(modelType);
        if(_table != null) {
            int[] typeCommandList = new int[_table.size()];
            for (int i = 0; i < _table.size(); i++) {
                typeCommandList[i] = _table.get(i).command;
            }
            return typeCommandList;
        }
        return null;
    }

    public ArrayList<String> getQualityNameList(int modelType) {
        ArrayList<QualityData> _table = getQualityList(modelType);
        if(_table != null) {
            ArrayList<String> qualityNameList = new ArrayList<>();
            for (int i = 0; i < _table.size(); i++) {
                qualityNameList.add(_table.get(i).dispName);
            }
            return qualityNameList;
        }
        return null;
    }

    /**
     * Parallel by index to getQualityNameList; for LBP models it holds AUTO, NORMAL and HIGH.
     */
    public ArrayList<String> getQualityCommandList(int modelType) {
        ArrayList<QualityData> _table = getQualityList(modelType);
        if(_table != null) {
            ArrayList<String> qualityCommandList = new ArrayList<>();
            for (int i = 0; i < _table.size(); i++) {
                qualityCommandList.add(_table.get(i).command);
            }
            return qualityCommandList;
        }
        return null;
    }


    /**
     * Keeps each master entry whose modelFlag has the LEO bit. For papers that is the 8 ALL
     * entries plus the 17 IJP entries, 25 in master order, leaving out Folio and the other
     * LBP-only sizes.
     */
    private void create_leo() {
        table_leo = new ArrayList<>();
        for (int i = 0; i < paperList.length; i++) {
			 if ((paperList[i].modelFlag & PAPERMODEL_LEO)!=0) {
                 table_leo.add(paperList[i]);
             }
        }
        typeTable_leo = new ArrayList<>();
        for (int i = 0; i < typeList.length; i++) {
            if ((typeList[i].modelFlag & PAPERMODEL_LEO)!=0) {
                typeTable_leo.add(typeList[i]);
            }
        }
        qualityTable_leo = new ArrayList<>();
        for (int i = 0; i < qualityList.length; i++) {
            if ((qualityList[i].modelFlag & PAPERMODEL_LEO)!=0) {
                qualityTable_leo.add(qualityList[i]);
            }
        }

    }

    /**
     * Same filter with the LEO_P bit; with the current flags the result matches the LEO tables
     * entry for entry.
     */
    private void create_leo_p() {
        table_leo_p = new ArrayList<>();
        for (int i = 0; i < paperList.length; i++) {
            if ((paperList[i].modelFlag & PAPERMODEL_LEO_P)!=0) {
                table_leo_p.add(paperList[i]);
            }
        }
        typeTable_leo_p = new ArrayList<>();
        for (int i = 0; i < typeList.length; i++) {
            if ((typeList[i].modelFlag & PAPERMODEL_LEO_P)!=0) {
                typeTable_leo_p.add(typeList[i]);
            }
        }
        qualityTable_leo_p = new ArrayList<>();
        for (int i = 0; i < qualityList.length; i++) {
            if ((qualityList[i].modelFlag & PAPERMODEL_LEO_P)!=0) {
                qualityTable_leo_p.add(qualityList[i]);
            }
        }
    }

    /**
     * With the MARS bit this keeps the 8 ALL papers plus Folio, JIS B6, B6 and B5, 12 in all, with
     * 3 types and 3 qualities.
     */
    private void create_mars() {
        table_mars = new ArrayList<>();
        for (int i = 0; i < paperList.length; i++) {
            if ((paperList[i].modelFlag & PAPERMODEL_MARS)!=0) {
                table_mars.add(paperList[i]);
            }
        }
        typeTable_mars = new ArrayList<>();
        for (int i = 0; i < typeList.length; i++) {
            if ((typeList[i].modelFlag & PAPERMODEL_MARS)!=0) {
                typeTable_mars.add(typeList[i]);
            }
        }
        qualityTable_mars = new ArrayList<>();
        for (int i = 0; i < qualityList.length; i++) {
            if ((qualityList[i].modelFlag & PAPERMODEL_MARS)!=0) {
                qualityTable_mars.add(qualityList[i]);
            }
        }
    }

    /**
     * SATURN is in the same LBP mask as MARS, so its tables hold the same entries.
     */
    private void create_saturn() {
        table_saturn = new ArrayList<>();

        for (int i = 0; i < paperList.length; i++) {
            if ((paperList[i].modelFlag & PAPERMODEL_SATURN)!=0) {
                table_saturn.add(paperList[i]);
            }
        }
        typeTable_saturn = new ArrayList<>();
        for (int i = 0; i < typeList.length; i++) {
            if ((typeList[i].modelFlag & PAPERMODEL_SATURN)!=0) {
                typeTable_saturn.add(typeList[i]);
            }
        }
        qualityTable_saturn = new ArrayList<>();
        for (int i = 0; i < qualityList.length; i++) {
            if ((qualityList[i].modelFlag & PAPERMODEL_SATURN)!=0) {
                qualityTable_saturn.add(qualityList[i]);
            }
        }
    }


    /**
     * FUNAI_LEO is part of IJP, so these tables match the LEO ones; they would only differ if an
     * entry's mask held some IJP bits but not others.
     */
    private void create_funai_leo() {
        table_funai_leo = new ArrayList<>();
        for (int i = 0; i < paperList.length; i++) {
            if ((paperList[i].modelFlag & PAPERMODEL_FUNAI_LEO)!=0) {
                table_funai_leo.add(paperList[i]);
            }
        }
        typeTable_funai_leo = new ArrayList<>();
        for (int i = 0; i < typeList.length; i++) {
            if ((typeList[i].modelFlag & PAPERMODEL_FUNAI_LEO)!=0) {
                typeTable_funai_leo.add(typeList[i]);
            }
        }

        qualityTable_funai_leo = new ArrayList<>();
        for (int i = 0; i < qualityList.length; i++) {
            if ((qualityList[i].modelFlag & PAPERMODEL_FUNAI_LEO)!=0) {
                qualityTable_funai_leo.add(qualityList[i]);
            }
        }
    }
}
