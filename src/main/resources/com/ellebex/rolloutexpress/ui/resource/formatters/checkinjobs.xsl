<?xml version="1.0" encoding="UTF-8"?>
<!-- "-o table" and "-o xml" of cdb.cj.la.
     One row per element of the result, read from the XML of the serializer
     named in ui_config.xml (RPCSerializer: a SOAP envelope whose p0 array holds one item per element).
     Every cell gets text ("-" when empty), as the table formatter requires. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" exclude-result-prefixes="xsi">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/">
    <checkinjobs>
      <columns>
        <column width="44">ID</column>
        <column width="20">Component</column>
        <column width="7">Version</column>
        <column width="15">Type</column>
        <column width="15">Host</column>
        <column width="11">Status</column>
      </columns>
      <xsl:for-each select="//p0/item[*]">
        <checkinjob>
          <id><xsl:call-template name="v"><xsl:with-param name="x" select="mID/mID"/></xsl:call-template></id>
          <component><xsl:call-template name="v"><xsl:with-param name="x" select="mComponentName"/></xsl:call-template></component>
          <version><xsl:call-template name="v"><xsl:with-param name="x" select="mComponentVer"/></xsl:call-template></version>
          <type><xsl:call-template name="v"><xsl:with-param name="x" select="mComponentType"/></xsl:call-template></type>
          <host><xsl:call-template name="v"><xsl:with-param name="x" select="mHostName"/></xsl:call-template></host>
          <status><xsl:call-template name="s"><xsl:with-param name="x" select="substring-after(mStatus/@xsi:type, '.status.Comp')"/></xsl:call-template></status>
        </checkinjob>
      </xsl:for-each>
    </checkinjobs>
  </xsl:template>
  <!-- Versions print as major.minor, enumerations as their name, IDs and plain fields as text. -->
  <xsl:template name="v">
    <xsl:param name="x"/>
    <xsl:choose>
      <xsl:when test="$x/mMajorNumber"><xsl:value-of select="concat($x/mMajorNumber, '.', $x/mMinorNumber)"/></xsl:when>
      <xsl:when test="$x/mStringValue"><xsl:value-of select="$x/mStringValue"/></xsl:when>
      <xsl:when test="string($x)"><xsl:value-of select="$x"/></xsl:when>
      <xsl:otherwise>-</xsl:otherwise>
    </xsl:choose>
  </xsl:template>
  <!-- The status class (CompComplete, ...) as the details formatter words it (ui.rsrc.format.cj.*). -->
  <xsl:template name="s">
    <xsl:param name="x"/>
    <xsl:choose>
      <xsl:when test="$x = 'Complete'">succeeded</xsl:when>
      <xsl:when test="$x = 'Error'">failed</xsl:when>
      <xsl:when test="$x = 'Pending'">in progress</xsl:when>
      <xsl:when test="$x = 'Cancelled'">cancelled</xsl:when>
      <xsl:when test="$x = 'WasRedundant'">unchanged</xsl:when>
      <xsl:otherwise>-</xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
