{
  "versionList": [
    {
      "version": 1,
      "tabChanges": []
    }
  ]
}
