/*
 * Holds default settings in static maps, one per value type (int, long, String, boolean, List,
 * float, plus an extra String map), each keyed by an opaque string and filled by a double-brace
 * initializer when the class is first loaded. Several entries take their value from
 * DebugConfig.debug at that moment, so debug and non-debug builds get different defaults. Later
 * changes to that flag do not reach values already stored. The class is abstract and keeps no
 * instance state, so callers read or change the shared maps directly. Within a map, a key put
 * twice keeps the value from its last put.
 */
package com.security.antivirus.scan.analytics;

import com.security.antivirus.scan.util.DebugConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default configuration values, keyed by encoded names.
 */
public abstract class ScanConfig {

    /**
     * Double-brace initialization builds an anonymous HashMap subclass whose instance initializer
     * runs the puts below in order during static initialization. The field is final, but the map's
     * contents stay mutable, so any code may replace or add entries at runtime and every reader
     * sees the change.
     */
    public static final HashMap<String, Integer> intValues = new HashMap<String, Integer>() {{
        put("LUgzM+bu1gCf5vedFi3Cqw==", 2);
        put("rK2glXtA4/uf3a49V7cO7IoVF+EFpmODGzMS7VfLJCE=", 2000);
        // The non-debug default is 3, and with DebugConfig.debug set it becomes Integer.MAX_VALUE.
        // The flag is read once here, when the class loads.
        put("rK2glXtA4/uf3a49V7cO7IhzUReH1t0OIHdqmV5vAuI=", !DebugConfig.debug ? 3 : Integer.MAX_VALUE);
        // 24 in normal builds, 0 when DebugConfig.debug is set.
        put("rK2glXtA4/uf3a49V7cO7Gm4GWxSZEBBurIqg0NYrW4=", !DebugConfig.debug ? 24 : 0);
        put("qAPBD3k/nlJkdrhPSNeE9A==", 1);
        put("RyAe7S5qJ51WM5gIyNnXpLwfyy+M1RchvkhrRkj8DqJybJX51aOvK/7oTRaoo0l/", 9);
        put("RyAe7S5qJ51WM5gIyNnXpJyXmdgOrAJEkxuJ4n1bgcZuTHd9r4Z9iIi82AJP44Ch", 21);
        // 5 normally or Integer.MAX_VALUE in debug. The next entry is 30 normally and 10 in debug.
        put("H7GSvsNd/vxOLw+2BlF/YU6l1qVYFpV/J/H4whBBTNtc2Ixz969Jgar4Kvktx/pl", !DebugConfig.debug ? 5  : Integer.MAX_VALUE);
        put("H7GSvsNd/vxOLw+2BlF/YU0n7PfmB0hZyqN6YTMIBRpto9IXdoPbcTdFbNpdxdjz", !DebugConfig.debug ? 30  : 10);
        put("S8uMB8SXSwc+K/8gMdneNnQAsWEOfFAQksZXdoxi3R+rPn5Hd9Ql6QWWSwBrcbnK", 1);
        put("WRBwBMoXRwjqjd22nIoaDpw5CC1tJ8T1O5aS+z5zgFo=", 1);
        put("f6iXVqnbCx/PsoSF7SlJ+quvNnmgSfdch7HHIaQiwPQ=", 1);
        put("NYcxsD12MFwfBBCvDTxlI5gGSTux8CEyHFpmk9BrorI=", 2);

        if (DebugConfig.debug) {
        }

        put("3wXhC8pn/Ut7FFTupK44NaSQiacHDOks/pTgGB0W1SY=", 0);
        put("olMRN3jTHyKKqm70C39LnA==", 1);
        put("FkyE/B6PKRRoEigBbdIH30hGfDpoAGNqgdRxX2MQdqA=", 4);
        // Takes its value from getDefaultValue(), so this entry stores 30, copied into the map
        // when it is built.
        put("GkSGlJZL8JHbQNeeOOLvJ4mHfZtFsKH4xGke3La1/6g=", getDefaultValue());

        put("mpjZjGpVp85GI1mMD0UPb89LKFj9l2qvOZApREUYJzk=", 2526);
        put("mpjZjGpVp85GI1mMD0UPb0JoZc630mapurl3Sc8VFCkgay8ALU6g8Zxv7/NP0Je4", 2526);
        // This key and the next are put again further down, and the later puts win. This entry
        // ends up 10, not 1, and the next ends up 10 in both debug and non-debug builds instead of
        // 3 or Integer.MAX_VALUE.
        put("mpjZjGpVp85GI1mMD0UPbxQStTafqQMVG5l97Ai3gw4g2y4mCfU1/lUBlJx9fxfV", 1);
        put("mpjZjGpVp85GI1mMD0UPbxQStTafqQMVG5l97Ai3gw7nHJj6kTtIFe5WCiVFL6Nz", !DebugConfig.debug ? 3 : Integer.MAX_VALUE);

        put("oKhZAgDIjQPMwbMrEQQ+ZlkJH7hlBS3/xR7p13saLNc=", 24);
        // Repeats the puts of three keys from above with the same values, so the final contents do
        // not change.
        put("WRBwBMoXRwjqjd22nIoaDpw5CC1tJ8T1O5aS+z5zgFo=", 1);
        put("f6iXVqnbCx/PsoSF7SlJ+quvNnmgSfdch7HHIaQiwPQ=", 1);
        put("NYcxsD12MFwfBBCvDTxlI5gGSTux8CEyHFpmk9BrorI=", 2);
        put("GaidsJrApdiGBdZGZ8ckXouTrD5MAKxthlL69iczxEA=", 5);

        // Repeats the two 2526 entries unchanged. The two puts after them replace the values
        // stored for those keys above with 10.
        put("mpjZjGpVp85GI1mMD0UPb0JoZc630mapurl3Sc8VFCkgay8ALU6g8Zxv7/NP0Je4", 2526);
        put("mpjZjGpVp85GI1mMD0UPb89LKFj9l2qvOZApREUYJzk=", 2526);
        put("mpjZjGpVp85GI1mMD0UPbxQStTafqQMVG5l97Ai3gw4g2y4mCfU1/lUBlJx9fxfV", 10);
        put("mpjZjGpVp85GI1mMD0UPbxQStTafqQMVG5l97Ai3gw7nHJj6kTtIFe5WCiVFL6Nz", 10);
        put("jOtuQJBohM7iFzgXJZjOy/BVZnAxQ/k+zP6ovaIaJCM=", 12);
        put("0EcIRAgYd0QKubMGDJZNSSJfdTCEWN+QDSAsj9G36Eg=", 5);
        put("XogZKQZVj5N6zaREuu7BE/vCHDventLtQDaF/BJ3PZU=", 30);
        put("i7ZagErPXjcWPyAczqftlLSJY/kHzoxMbZHiuGi73DWGTR4xq2gB7hoe76kdVWPI",  0);
        put("i7ZagErPXjcWPyAczqftlKoORlpB9POWPKncEAfhK/85nPzkvW7OKMkUXX2YY9Ux",  0);
        put("LiTA5Z5Z08pEvll/GIK8ibeosmTJX4lwDUjhSc8Yc3CrfNmLkGdKFPIDe8Wym2Q5",  0);
        put("LiTA5Z5Z08pEvll/GIK8if+oMZz7Ji7M7QDe2q+Ng1GqrEtls4PRT6PLHEmwzS3l",  0);
        put("PM0DC1qlN9djF7mZz8Qlzm/3dqVkGGZH+2AZUqfPerI=", -1);
        put("yTpvlnyYom16dzN6FqAC/Rlx8FSnm23PPGTjJARROgQ=", -1);
        put("kQF1qRy1VTqt+1Ve/A3NpKFKoCLeLj6A486xf749cT4=", -1);
        put("MRzY6bzGy4U5gAcJivlRgHn11GyXg/jdnISoLuRnFmI=", -1);
        put("j8l5gTDFownLP05CGdJ13/F8v7AU18iu6INZQ1Sb1eQ=", -1);
        put("UJxRZUZ8O2HaA1zKfHNzVUOC3SFYEcK7TGgbDhGt+AQ=", -1);
        put("zJ/v1LDiC8oDxNsKaDKt88QBKipn3B8flYqRp7VxLWg=", -1);
        put("v8FW27cVICqxlmAHn8sTxmrlyVhW+6cSIwDSnlFitDs=", -1);

        put("8/t5l03A+/Q8A3RyyQZ8UgHf8GCziuOV17Dyqu/zoDw=", 12);
        put("s8OO4BeB4ckWK22yuQKpkUaR5b5nV6L+ejCAqpMrjnE=", 6);
        put("uQt4lITOgHTQMZrXL2zIW0oyJ8xmNRCp6JcscONZgsQ=", 8);
        put("zn1WoB8rPZa7Ev91HbyDkw==", 4);
        put("l5vq9hgcV/fqOG6tJTqDGwWRc72tz1EkBBnxHZiqFyQ=", 6);
        put("6+6XHpIq5QKh9Od1c7B9CesxqiQbzbbQMtR3LrrqtYQ=", 6);
        put("qMtBgbJaE9T1cBsI2Rj7qMm9Byx4M0KqK2QcYwTX3SY=", 16);
        put("2Zqq65ag6quT29wimTFT1ebTNZ7wCSZMHAdFwVyiJG0=", 4);
        put("MdxqhKSsKadsD0S5zwww0WOmpoV4oOUCu2h2cX6OXEI=", 4);
        put("EAj0qjlWKDPGFfe5+o8LcCWNjjbFmeBBeYbFMUGeSr4=", 30);
        put("uQt4lITOgHTQMZrXL2zIW9QfS5lTCnvBMaHF17qdMK8=", 4);
        put("GscVz4SeldVNHB98QMRNfwNmjlP0w50qbIzlSO2SjgI=", 30);
        put("7bcG+34649EPdKF/L2ShQMos3s0DcB5RFLAlhxw0euk=", 3);
        put("Y0U6+dKDC7XimlBxPV/oeptCQWnuxv4dJ0nDosPjyEY=", 2);
        put("A3MtQWUk0VTdcMGPsdJesPkcxk+s3aRNY7AwBz/nMaw=", -1);



        // Keys that share a leading part, such as the two starting with GscVz4Seld in this group
        // and the next, are still distinct entries. Only an exact string match finds a value.
        put("EnOv5Eg2Ins8RjksELi4GBmODIKZ1XviYr0nQsv81sA=", 4000);
        put("QDF6Q6FlrTgKaBwK4E1v+6PhkY0D4HumzFKtl8uxGuY=", 4000);
        put("/rZJDl+aqBuB4/ROo57r5hIQkXVmFiTv4QL1sXig59w=", 4000);
        put("GscVz4SeldVNHB98QMRNf7My63hWiQ/Nb7lthXaa1Bw=", 4000);
        put("nERv0+1j2CDjsL9tRDeFUQG6ZFT1ZulY0PozJjpHIa0=", 4000);
        put("wYsknoBThYcfYweHTQ62eUnHZ0MXbxbpGNQUgsplVas=", 4000);
        put("gjuj7Mnm32Fop3gY2JxMfsBdSBG2gpj/Vk9AnqX12Uo=", 4000);
        put("kk0lsUxnr8wokEz8AV6dJWeYDN3xuLOa+bDmKQGqQC0=", 4000);

        put("NzDpmerU/LCBdTr2otGLGzhgdvGpvAuTvwqc9VDyOHQ=", 0);
        put("EnOv5Eg2Ins8RjksELi4GMnGtUH+YR7vL+YBxy4U9yI=", 0);
        put("QDF6Q6FlrTgKaBwK4E1v+w/8IzOz3jS938rZkg0GlNw=", 0);
        put("/rZJDl+aqBuB4/ROo57r5jGyLaP2R9EeF1cqpgFp3DM=", 0);
        put("GscVz4SeldVNHB98QMRNf4N4csdiJklakxSSWSrFiAU=", 0);
        put("nERv0+1j2CDjsL9tRDeFUY7N8sRAdlqclTjmgYrKpYM=", 0);
        put("VQMOejBG22K93azDgQIYoMVmAiO0K+G/crjbqSqGvDk=", 0);
        put("gjuj7Mnm32Fop3gY2JxMfkyGYKmOlx9/iFAIwC7eqWY=", 0);
        put("qgREmpsenifh+0evTLcRA9H9Z2ABoVs2YqwpK0DamkM=", 0);
        put("DsMlV0hovoLMIY8oToAAckn13dESw2jp/0TXkB6zj64=", 0);

        put("qB3RM7/92nYUyr/gmYvknzWvZGyyM/DGaOKvIulCvt8=", 30);
        put("9anrhZJUDqKniMCpf7PVN9EQZBmePW+nxyAR5jVrV+A=", 8);
        put("i8vvM2M5fNE1zr+CnX106iSyqO2Ro5Au52XuAgdvh8s=", 8);
        put("5fzc3Pgd5at/5HYNYDdAAnkogMoyhk7gWGdXqzDIvo0=", 24);
        put("X6QbGaZeJckGI7R5ZlCOmC4hzNc0o6hfGgYwe9Ytj9g=", 24);

    }};

    /**
     * Returns the constant 30. intValues calls it once while it is being built, so the result is
     * copied into that map at class load.
     */
    public static int getDefaultValue() {
        return 30;
    }

    /**
     * Long defaults, also filled at class load. Each expression carries an L literal so the result
     * is a long, for example 60 * 60 * 1000L is 3600 * 1000L = 3,600,000.
     */
    public static final HashMap<String, Long> longValues = new HashMap<String, Long>() {{

        // 3,600,000 in normal builds, 0 when DebugConfig.debug is set.
        put("S8uMB8SXSwc+K/8gMdneNn/Y6JVuQhNetF0GqWf3toFvra31tfD3QPOc0OPMYVqH", DebugConfig.debug ? 0L : (60 * 60 * 1000L));
        put("S8uMB8SXSwc+K/8gMdneNgGdx9KP9DvTmbAKd4GKgMU=", 30000L);

        put("O/70ZM0/xq+nroguJXn/k4PWMiuXNLn0N/P0NPT56d8=", 0L);
        // 60000L * 2 = 120,000.
        put("+2XeE75YlCnPYh6GLUeSFP3XSuecqJmTAO5nXySr0Nk=", 60000L * 2);

        put("o78u+hVsDRY9N0hbtkCMO5sRSq2RkVqN12r8RB6WOtI=", 0L);
        put("VObx3AQ3q8+hQ67t2WgZ9QWzijlgHKjvK2muFHEoWmM=", 0L);

        // 600 + 200L evaluates to 800L. The same sum recurs for eight more keys below.
        put("XPxu+3Xdl95o6wM7SKazP2tYYSkelea2oLg2s8J4750=", 600 + 200L);
        // 120 * 60 * 1000L = 7,200,000.
        put("jOtuQJBohM7iFzgXJZjOy8Lc1CllzprIMaRJxDuvp/Q=", 120 * 60 * 1000L);

        put("kRpqo+aIL0hHqqWG2zoEf5rmr6P+bJ1uWED6dj3hiNw=", 10000L);
        // 2 * 60 * 1000L = 120,000, the same value as the 60000L * 2 entry above.
        put("zWEiveOCgqYEokaevn7UMbrfDlXNnoRJxtOrq/M8iu0=", 2 * 60 * 1000L);
        put("l5vq9hgcV/fqOG6tJTqDGzmvN89s1UiGQwDDV8APp+M=", 600 + 200L);
        put("2Zqq65ag6quT29wimTFT1ZWE6KcGuCmh70Dix7peNO/pqF5IT6fNRbyGEnCcbpmB", 600 + 200L);
        put("veaoVWY+ehddbhKDXxEw3CVJ9EcsL3gXD+X8ClaPWHk=", 600 + 200L);
        put("uQt4lITOgHTQMZrXL2zIW2/qLlJhIAPkv5tm9FCih3Iv4L4AjDpRl44dcMAKHOHD", 600 + 200L);
        put("qMtBgbJaE9T1cBsI2Rj7qKSzle82NXmPgtjPKts/kaI=", 600 + 200L);
        put("s8OO4BeB4ckWK22yuQKpkUPOCuEeTlsboBRORTETvbQ=", 600 + 200L);
        put("8/t5l03A+/Q8A3RyyQZ8UsPvDoQHl8h7YA1wdtQUzIo=", 600 + 200L);
        put("6+6XHpIq5QKh9Od1c7B9CayghKOmsVPQ001xiZGnhBI=", 600 + 200L);

        put("AEq27D0X3E2dnOKxw1OraZWSKCJZw8BCceJ/eUPy+FPf5WjOAkUmaUoW9USgiMs+", 0L);

    }};

    /**
     * The lone entry is one comma-separated String of five fields. Nothing here splits it, so each
     * reader must parse it and keep the field order.
     */
    public static final HashMap<String, String> stringValues = new HashMap<String, String>() {{
        put("a14T3OS0qtE1spCAKC6+3DGfT3e7NKuSESW3kAlYq4U=", "0,0,10,0,0");

    }};

    /**
     * Boolean defaults. Entries set to DebugConfig.debug are true only when that flag was on at
     * class load, and stay fixed after that.
     */
    public static final HashMap<String, Boolean> booleanValues = new HashMap<String, Boolean>() {{
        if (DebugConfig.debug) {
        }

        put("XRGc4svyw8I+i3ApkvqXqStH3mO6ZB9bPGiJhCo+hio=", false);
        put("DFXqaskfMch176AwPYUvvxQqVds+jserFNki+ILnfyU=", true);
        put("RyAe7S5qJ51WM5gIyNnXpMWjySOXMgoXWCXYCyw2AB4=", true);
        put("S8uMB8SXSwc+K/8gMdneNtKOFE8PdWBELGfV9x4/+jQ=", DebugConfig.debug);
        put("S8uMB8SXSwc+K/8gMdneNpUh35wW5wFNbEbWmVbHBSA=", true);
        put("2Wu7qCw2HcKUp29Rt7L+GSYkrIc1mCcEn3htmOH85XU=", DebugConfig.debug);
        put("RyAe7S5qJ51WM5gIyNnXpDuJpMhUwcGg67Amuq+4ovg=", true);
        put("81a8Rg8LBl+Aknbf3oXeXbyHfMmBpftVm0RNcI1iR64=", false);
        put("5cU9LsdzEEzVvW0Pmu+vGxj2WSTKF9hLMViirwhqQwg=", true);
        put("9DemvnCq/wj9P/I8EbBLBcMrm7uJl3CxBb7/KTvuR/2TTnKKunhpOJdqZJ9pgdSf", DebugConfig.debug);
        put("03qkJRxAZDB/RkYZkQhzGA==", true);
        put("lUF/iQrqSY8pzLhpju0JDsdjjVhNJV/qI9d0znNQKHs=", true);
        put("+DbWmgo4PEVgFM9GGxBmYouBvcTzGxkf+YbwuhruKYg=", DebugConfig.debug);
        put("qZGTpohY5i7D66e5MV/XYzpkDCVnZ1Jj1/xEjLsom4E=", true);
        put("oKhZAgDIjQPMwbMrEQQ+ZvJedf/a0BiGH6UtzgP5YFc=", false);

        put("AwthmgyLP1HhW651+53EsxTh25RxmVhcm6DHAAUQNQ4=", false);
        put("O5KrqtPglD+zUD4nD2Ux5b1gPTNvHL2FYl/AcmhGSDY=", true);

        put("fcRu2PUtiJLo7n9rMA//ZCmLndmQALAvMPFuZqmIWto=", false);
        put("bmQWWsbgUkH6+t8o9IxTIkqskXoTo5sWIGb2y9gAi9w=", true);
        put("K4sLQr8MVEfvmKSoYPiytILG1u+YpGqcff/0hWhPZRw=", true);
        put("5fzc3Pgd5at/5HYNYDdAAlw1o3nNU0/AblyEZc0WJfM=", false);


        put("Qt/zTgwsZrN+uQibbYu0OoCv0FG4o55/bZk1QxL544A=", false);
        put("OE1I//e+c7kHMD4VcDMEjESTusc17kBCkMWJ6zIsnvU=", false);
        put("KXIFWOZBRiPx1kuttt3Kl1yMCuNZIbR1WVurD1p/zBA=", false);
        put("Vsi2xEe7h6Swfk2OAFZjb2dosZ8dMBTiEzaJ2uqqfZw=", false);

        put("rNA2LDujHIJFWANOc9xxAVm9X8/d6+jTy0o4anCgXb0=", false);

        put("9ruaccNppdb1KMdUyVkNQUmG0RRr5KNHHeWgkmkVko8=", false);
        put("uQt4lITOgHTQMZrXL2zIW3z2a2w+oURNi90s9OrwZOI=", false);
        put("rit+Ko67I4UiK+FlhMVdEE1kkt2utaxfxlzOUCj1a/4=", false);
        put("MLRskYpf8ulCGPGe+R8GcqzUfWS5AmnJ16pxPRVj24Q=", false);
        put("a2+wconyVqt2Y2YgddZfCTqLvsLUgUosgHoE5zl9meA=", false);
        put("2Zqq65ag6quT29wimTFT1eeivAkVqtNqJdaR9WGqK90=", false);
        put("AEq27D0X3E2dnOKxw1OrabmDg4EsGw/A2Or/4tgMs1yA8KyeWunBVNUqvHCoPHxI", false);
        put("hONF5CRdslXJimtplNYunVdf31P2WGvgKVeyIMsujcE=", false);
        put("nrevjbCdmt3qqw/bYK76cZJrzZ8xa7qcBHVoUEDuFNw=", false);

        put("cCLa5QOpTo7Q1y4neMTB0gZRndD3OhKFyJddUpcdW/A=", true);
        put("cCLa5QOpTo7Q1y4neMTB0r4rEuBnyx52kWv5NcGtxj8=", true);

        // This key is plain text, unlike the encoded keys around it. Lookups match the exact
        // string, so a caller must use it as written here.
        put("main_more_ad_enable", false);
        put("09PTuiMzSplV4q+qYAfrTg==", false);
        put("x6mS4IF87rhSVZcr6Fn2kn5bxmUyQsmC0z5cLmUaeMU=", false);

        put("1IsQyF1BG5xCsgF0wbuFZXvJ7GLWj0zvcUhLVZCOrlk=", false);
        put("wRZqtwRLOY5M5f9IkEEuIJs5gQlrbWkEfPaey+WrR+c=", false);
        put("HzzFAvOwxZNKXRhtCzQ30AVr7ZwX8STZ0hr9lCOj6KI=", true);
        put("MunqmUroK6KF6rm1yEX7yFDv+zugloMNFUzgkW/DUaA=", false);
        put("4n72KwEvQZ5uOZ3CG1Rm7RN0D2Zjl0EMYriOqsTpDp4=", false);
    }};

    /**
     * Raw List values built with Arrays.asList, which returns fixed-size lists: set works, but add
     * or remove throws UnsupportedOperationException. The first two lists are empty.
     */
    public static final HashMap<String, List> listValues = new HashMap<String, List>() {{
        put("K4sLQr8MVEfvmKSoYPiytHKWIwzdJTlMQqZaRnsxvUc=", Arrays.asList());
        put("K4sLQr8MVEfvmKSoYPiytCbMSnxOEZ7cafxMisDW6WU=", Arrays.asList());
        // Holds the Strings "1000" and "2000", not numbers, so a reader that needs ints must parse
        // them.
        put("h7UsLZbBf0g4FJtMXqrNQ7nO54Wjh3lgCjVrFHKwJtI=", Arrays.asList("1000", "2000"));
    }};

    /**
     * Unlike the other maps, this field is not final and is typed as Map, so code may assign a
     * different map to it. It starts empty.
     */
    public static Map<String, Float> floatValues = new HashMap<String, Float>() {{
    }};

    /**
     * Starts empty, so any entry here comes only from code that adds it at runtime.
     */
    public static final HashMap<String, String> extraStringValues = new HashMap<String, String>() {{
    }};
}
