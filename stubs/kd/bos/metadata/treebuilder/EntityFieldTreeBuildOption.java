// Host stand-in.
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.List;

public class EntityFieldTreeBuildOption {
    final List<Class<?>> invalidClassTypes = new ArrayList<>();
    boolean includeBDPropPK;
    boolean specialTreatmentMulBDProp;

    public void setIncludeAllMasterProps(boolean includeAllMasterProps) {}
    public void addInvalidClassTypes(Class<?> type) { invalidClassTypes.add(type); }
    public void setIncludeBDPropPK(boolean includeBDPropPK) { this.includeBDPropPK = includeBDPropPK; }
    public void setSpecialTreatmentMulBDProp(boolean specialTreatmentMulBDProp) { this.specialTreatmentMulBDProp = specialTreatmentMulBDProp; }
    public void setTestIncludeFiledNumber(boolean testIncludeFiledNumber) {}
}
