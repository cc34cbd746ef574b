/*
 * Holds one servlet init parameter's name, description and value; two instances are equal when
 * their names match, with two null names counting as a match, and hashCode hashes only the name to
 * agree.
 */
package DbMAP.GE.management;

/**
 * Used to describe an InitParam XML entity
 */
public class InitParam {

    public String name;
    public String description;
    public String value;

    
    public boolean equals(Object o) {
        boolean ret = false;
        
        if (!(o instanceof InitParam)) {
            ret = false;
        } else {
            String tmpName = ((InitParam)o).name;
            if (name == null) { 
                ret = (tmpName == null);
            } else {
                ret = name.equals(tmpName);
            }
        }
        
        return ret;
    }

    public int hashCode() {
        return (name == null ? 0 : name.hashCode());
    }
    
}
